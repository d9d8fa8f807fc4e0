// Stand-in for Sodium: the fog settings of a terrain pass.
package net.caffeinemc.mods.sodium.client.util;

public class FogParameters {
}
