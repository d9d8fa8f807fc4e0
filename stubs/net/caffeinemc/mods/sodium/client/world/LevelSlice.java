// Stand-in for Sodium: the copy of the world a chunk section is built from.
package net.caffeinemc.mods.sodium.client.world;

public class LevelSlice {
}
