// Stand-in for Minecraft 26.x: what the camera is in, as far as fog is concerned.
package net.minecraft.world.level.material;

/**
 * Lacks the game's lava, powder snow and none values.
 */
public enum FogType {
    WATER,
    ATMOSPHERIC
}
