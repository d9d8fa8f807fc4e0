// Stand-in for Iris: the alpha test a program is built with (a type only here).
package net.irisshaders.iris.gl.blending;

public class AlphaTest {
}
