package com.dralatix.guard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/**
 * Lays a 5x5 obsidian pad under the given feet position and clears the
 * three blocks above it.
 */
public final class PlotCleanerPad {

    /**
     * Pad blocks are centred on the feet, from -2 to +2 on X and Z. Obsidian goes one below the
     * feet, and air from the feet to two above them. Flag 2 sends the change to clients without
     * neighbour updates. Whatever was there is overwritten.
     */
    public static void ensure(ServerLevel level, BlockPos feet) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.setBlock(new BlockPos(feet.getX() + dx, feet.getY() - 1, feet.getZ() + dz),
                    Blocks.OBSIDIAN.defaultBlockState(), 2);
                for (int dy = 0; dy <= 2; dy++) {
                    level.setBlock(new BlockPos(feet.getX() + dx, feet.getY() + dy, feet.getZ() + dz),
                        Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
    }

    private PlotCleanerPad() {}
}
