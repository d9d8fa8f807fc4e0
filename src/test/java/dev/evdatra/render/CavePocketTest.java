/*
 * Boots a client with X-Ray and Cave Find on, then checks that the cave pocket follows the player.
 * The pocket is empty above ground, holds the sealed cave's air once the player stands in it, and
 * empties again after leaving. While the floor borders the pocket, caveFace stops marking its
 * upward face, and entering marks the cave's section dirty.
 */
package dev.evdatra.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cave Find keeps the player's own cave pocket out of the cave faces the block hooks mark. */
class CavePocketTest {
    @TempDir
    Path gameDir;

    @Test
    void thePlayersOwnCaveIsThePocket() throws Exception {
        Main game = Main.boot("--gameDir", gameDir.toString());
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        game.input("/evdatra on");
        game.input("/evdatra cavefind on");
        // Six ticks give the pocket time to be worked out before the first checks.
        game.input("tick 6");
        // The sealed cave under the spawn: x 2..13, y -30..-27, z 2..5; its floor is at y -31.
        BlockPos inside = new BlockPos(8, -28, 3);
        BlockPos floor = new BlockPos(8, -31, 3);
        assertFalse(CavePocket.contains(inside));
        assertTrue(XRayState.caveFace(level, floor, Direction.UP));

        // The dirty set is emptied first, so the later contains check passes only if entering the
        // cave marked the section.
        client.levelExtractor.dirtySections().clear();
        game.input("move 5.5 -30 3.5");
        game.input("tick 6");
        assertTrue(CavePocket.contains(inside));
        // The corner 13,-27,5 is still inside, while the solid floor and x 14 just past the east
        // edge are not, so the pocket holds only the cave's air.
        assertTrue(CavePocket.contains(new BlockPos(13, -27, 5)));
        assertFalse(CavePocket.contains(floor));
        assertFalse(CavePocket.contains(new BlockPos(14, -28, 3)));
        assertFalse(XRayState.caveFace(level, floor, Direction.UP));
        // Blocks y -32..-17 form section y -2, and x and z 0..15 form section 0, so the whole cave
        // lies in section 0,-2,0.
        assertTrue(client.levelExtractor.dirtySections().contains(SectionPos.asLong(0, -2, 0)));

        game.input("move 8.5 64 8.5");
        game.input("tick 6");
        assertFalse(CavePocket.contains(inside));
        assertTrue(XRayState.caveFace(level, floor, Direction.UP));
    }
}
