// Stand-in for Sodium: how a section's translucent geometry is sorted.
package net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting;

public enum SortType {
    NONE,
    DYNAMIC
}
