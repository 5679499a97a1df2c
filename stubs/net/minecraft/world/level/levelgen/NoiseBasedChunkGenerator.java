// Stand-in of Minecraft's noise generator (Minecraft is not served here): plain terrain, each column's height
// made from the level's seed; no caves, biomes or structures.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = new MapCodec<>() {
        @Override
        public NoiseBasedChunkGenerator decode(com.google.gson.JsonObject fields) {
            // Settings is read as a plain id string that defaults to overworld, while Minecraft's
            // codec decodes a noise settings holder along with a biome source.
            return new NoiseBasedChunkGenerator(fields.has("settings") ? fields.get("settings").getAsString() : "minecraft:overworld");
        }
    };
    private static final int CELL = 64;
    private final int base;
    private final int amplitude;
    private final int seaLevel;
    private final BlockState ground;
    private final BlockState top;
    private final BlockState fluid;

    public NoiseBasedChunkGenerator(String settings) {
        switch (settings) {
            case "minecraft:nether" -> { base = 24; amplitude = 24; seaLevel = 32; ground = top = Blocks.NETHERRACK.defaultBlockState(); fluid = Blocks.LAVA.defaultBlockState(); }
            case "minecraft:end" -> { base = 40; amplitude = 30; seaLevel = 0; ground = top = Blocks.END_STONE.defaultBlockState(); fluid = Blocks.AIR.defaultBlockState(); }
            default -> { base = 48; amplitude = 32; seaLevel = 63; ground = Blocks.STONE.defaultBlockState(); top = Blocks.GRASS_BLOCK.defaultBlockState(); fluid = Blocks.WATER.defaultBlockState(); }
        }
    }

    /** First air above the terrain: a smooth blend of seeded values on a 64-block grid. */
    private int terrainHeight(int x, int z, long seed) {
        int gx = Math.floorDiv(x, CELL);
        int gz = Math.floorDiv(z, CELL);
        double fx = smooth((x - gx * CELL) / (double) CELL);
        double fz = smooth((z - gz * CELL) / (double) CELL);
        double v0 = lerp(fx, lattice(gx, gz, seed), lattice(gx + 1, gz, seed));
        double v1 = lerp(fx, lattice(gx, gz + 1, seed), lattice(gx + 1, gz + 1, seed));
        return base + (int) (lerp(fz, v0, v1) * amplitude);
    }

    private static double lattice(int gx, int gz, long seed) {
        long h = seed ^ (gx * 0x9E3779B97F4A7C15L) ^ (gz * 0xC2B2AE3D27D4EB4FL);
        h ^= h >>> 33; h *= 0xFF51AFD7ED558CCDL; h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53);
    }

    private static double smooth(double t) { return t * t * (3 - 2 * t); }

    private static double lerp(double t, double a, double b) { return a + t * (b - a); }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        // The heightmap type is ignored, so fluid counts toward the height for every type, while
        // Minecraft's generator applies each type's own block test, so an ocean-floor map stops at
        // solid ground.
        int h = terrainHeight(x, z, random.seed());
        return fluid.isAir() ? h : Math.max(h, seaLevel);
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        int min = level.getMinBuildHeight();
        int h = terrainHeight(x, z, random.seed());
        BlockState[] column = new BlockState[level.getMaxBuildHeight() - min];
        for (int y = min; y < level.getMaxBuildHeight(); y++) {
            BlockState s = y == min ? Blocks.BEDROCK.defaultBlockState()
                    : y < h - 1 ? ground : y == h - 1 ? (h > seaLevel ? top : ground) : y < seaLevel ? fluid
                    : Blocks.AIR.defaultBlockState();
            column[y - min] = s;
        }
        return new NoiseColumn(min, column);
    }

    @Override
    public int getSeaLevel() { return seaLevel; }
}
