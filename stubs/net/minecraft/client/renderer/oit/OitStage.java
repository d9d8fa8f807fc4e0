// Stand-in for Minecraft 26.x: the passes of order-independent transparency (the mod only names
// the type).
package net.minecraft.client.renderer.oit;

public enum OitStage {
}
