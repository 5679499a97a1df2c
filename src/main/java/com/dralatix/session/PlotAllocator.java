package com.dralatix.session;

import com.dralatix.dimension.DimType;
import com.dralatix.dimension.PlanDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Maps a project index to a fixed, deterministic location on the terrain level.
 * Each project lives on its own 256x256 plot; plots are laid out in rows of
 * COLS columns (index % COLS column, index / COLS row), SPACING blocks apart.
 */
public final class PlotAllocator {

    public static final int HALF = 128;               // 256x256 plot
    public static final int FLAT_GROUND_Y = -60;      // flat ground Y
    private static final int SPACING = 384;           // center-to-center
    /**
     * Example: index 65 gives column 1 and row 1, so the center is (384, 384). Adjacent 256-wide
     * plots leave a 128-block gap.
     */
    private static final int COLS = 64;               // max plots side by side before wrapping

    public static int centerX(int index) { return (index % COLS) * SPACING; }

    public static int centerZ(int index) { return (index / COLS) * SPACING; }

    /**
     * Build-bounds for this plot; in the nether the center and size are scaled by 1/8.
     */
    public static AABB boundsFor(ResourceKey<Level> dim,
                                 int centerX, int centerZ) {
        // Only the nether scales. Center 768 with half 128 becomes 96 ± 16, so x runs from 80 to
        // 112. Y is unbounded.
        int scale = dim.equals(PlanDimensions.CREATIVE_NETHER) ? 8 : 1;
        double cx = (double) centerX / scale;
        double cz = (double) centerZ / scale;
        double half = (double) HALF / scale;
        return new AABB(cx - half, Double.NEGATIVE_INFINITY, cz - half,
                cx + half, Double.POSITIVE_INFINITY, cz + half);
    }

    /**
     * Spawn point for a project in a given dimension whose plots are centered at (centerX, centerZ).
     * FLAT uses the fixed ground Y; everything else is heightmap-scanned.
     */
    public static BlockPos spawn(ServerLevel level, DimType type, int centerX, int centerZ) {
        // FLAT skips the terrain query and uses the fixed ground Y, 8 blocks off center on both
        // axes.
        if (type == DimType.FLAT) return new BlockPos(centerX + 8, FLAT_GROUND_Y, centerZ + 8);
        return findLandSpawn(level, centerX, centerZ);
    }

    /**
     * Arrival point when a player walks through a portal into a plan dimension: fixed
     * positions for the nether (scaled by 1/8) and the end, a terrain scan otherwise.
     */
    public static BlockPos portalSpawn(ServerLevel level, ResourceKey<Level> key,
                                       int centerX, int centerZ) {
        if (key.equals(PlanDimensions.CREATIVE_NETHER)) {
            // Integer division truncates toward zero: center 384 gives 48 + 8 = 56. The nether and
            // end use a fixed Y of 64 with no scan.
            return new BlockPos(centerX / 8 + 8, 64, centerZ / 8 + 8);
        }
        if (key.equals(PlanDimensions.CREATIVE_END)) {
            return new BlockPos(centerX + 8, 64, centerZ + 8);
        }
        return findLandSpawn(level, centerX, centerZ); // classic etc.: normal terrain spawn
    }

    /**
     * Find a solid land surface near the requested point so the player never spawns
     * on leaves or in fluid. Searches outward in square rings.
     */
    public static BlockPos findLandSpawn(ServerLevel level, int x, int z) {
        int step = 8;
        int maxRadius = 160;
        // Rings are 8 blocks apart, out to 160, which is 21 rings. r = 0 tests only the center
        // point.
        for (int r = 0; r <= maxRadius; r += step) {
            for (int dx = -r; dx <= r; dx += step) {
                for (int dz = -r; dz <= r; dz += step) {
                    // Interior points were tested by smaller rings, so only points on the ring's
                    // edge are checked.
                    if (r != 0 && Math.max(Math.abs(dx), Math.abs(dz)) != r) continue; // ring only
                    int cx = x + dx, cz = z + dz;
                    // Loads the chunk before the heightmap read, so the height comes from
                    // generated terrain.
                    level.getChunk(cx >> 4, cz >> 4); // ensure generated before heightmap read
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz);
                    // The heightmap ignores leaves. The block under the surface must be non-air
                    // and hold no fluid.
                    BlockState ground = level.getBlockState(new BlockPos(cx, y - 1, cz));
                    if (!ground.isAir() && ground.getFluidState().isEmpty()) {
                        return new BlockPos(cx, y, cz);
                    }
                }
            }
        }
        // Fallback: center of the search area (chunk generated), at the surface.
        level.getChunk(x >> 4, z >> 4);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // When no ring finds land, Y is raised to at least 64.
        return new BlockPos(x, Math.max(y, 64), z);
    }

    /** Safety platform under a spawn point in case the spot is over a void/cliff. */
    public static void ensurePlatform(ServerLevel level, BlockPos feet) {
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) {
                // Flag 2 sends the change to clients without neighbour updates. Each column gets a
                // 5x5 grass floor, and existing blocks are overwritten.
                level.setBlock(new BlockPos(feet.getX() + dx, feet.getY() - 1, feet.getZ() + dz),
                        Blocks.GRASS_BLOCK.defaultBlockState(), 2);
                // Clears three blocks of headroom above the floor at every point.
                for (int dy = 0; dy <= 2; dy++)
                    level.setBlock(new BlockPos(feet.getX() + dx, feet.getY() + dy, feet.getZ() + dz),
                            Blocks.AIR.defaultBlockState(), 2);
            }
    }

    private PlotAllocator() {}
}
