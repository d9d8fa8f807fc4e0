// Stand-in for Minecraft 26.x: the igloo's pieces. An igloo piece is laid out at template height
// 90 and moved to the ground when placed, which is why its stored box is not at the surface.
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public final class IglooPieces {
    private IglooPieces() {
    }

    public static class IglooPiece extends StructurePiece {
        private final BlockPos templatePosition;

        /**
         * Takes a finished box, where the game's igloo piece builds its own from a template and
         * rotation.
         */
        public IglooPiece(BlockPos templatePosition, BoundingBox boundingBox) {
            super(boundingBox);
            this.templatePosition = templatePosition;
        }

        public BlockPos templatePosition() {
            return templatePosition;
        }
    }
}
