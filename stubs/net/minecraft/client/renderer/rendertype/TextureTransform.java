// Stand-in for Minecraft 26.x: the texture-matrix transform of a render type (scrolling glint...).
package net.minecraft.client.renderer.rendertype;

public class TextureTransform {
    public static final TextureTransform DEFAULT_TEXTURING = new TextureTransform();
}
