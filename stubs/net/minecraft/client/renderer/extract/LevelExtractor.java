// Stand-in for Minecraft 26.x: the level extractor's chunk-rebuild requests. It records them so
// the effect of a rebuild request can be checked.
package net.minecraft.client.renderer.extract;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.SectionPos;

public class LevelExtractor {
    private final Set<Long> dirtySections = Collections.synchronizedSet(new LinkedHashSet<>());
    private int allChanged;

    /** Asks for every section to be rebuilt; counted. */
    public void allChanged() {
        allChanged++;
    }

    public void setSectionDirty(int x, int y, int z) {
        dirtySections.add(SectionPos.asLong(x, y, z));
    }

    /** How often {@link #allChanged()} ran. */
    public int allChangedCount() {
        return allChanged;
    }

    /** Every section marked dirty, packed with SectionPos.asLong (a live set; it may be cleared). */
    public Set<Long> dirtySections() {
        return dirtySections;
    }
}
