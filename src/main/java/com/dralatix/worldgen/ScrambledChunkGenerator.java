package com.dralatix.worldgen;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;
import com.dralatix.PlanConfig;
import com.dralatix.pool.SlotAllocator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

import org.slf4j.Logger;

/**
 * The flat slots' generator ({@code plan:scrambled}): the superflat world type from the config
 * (classic, tunnelers, redstone or a custom layer string), its top layer right under
 * {@link SlotAllocator#FLAT_SURFACE_Y}. The world type is read when the generator is first asked
 * for terrain (the server config is not loaded yet when it is decoded), so a change applies after a restart.
 */
public class ScrambledChunkGenerator extends ChunkGenerator {

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * No fields are encoded, so a decoded generator always starts with layers unset.
     */
    public static final MapCodec<ScrambledChunkGenerator> CODEC = MapCodec.unit(ScrambledChunkGenerator::new);

    /** Vanilla's flat source sits its sea level here. */
    private static final int SEA_LEVEL = -63;

    /** Layers from the bottom up, as in a layer string; null until first needed. */
    private List<BlockState> layers;

    /**
     * Parsed once per instance and cached, fallback included; later config changes are not seen.
     */
    private List<BlockState> layers() {
        if (layers != null) return layers;
        String type = PlanConfig.SUPERFLAT_PRESET.get();
        List<BlockState> parsed = switch (type) {
            case "classic" -> parse("minecraft:bedrock,2*minecraft:dirt,minecraft:grass_block");
            case "tunnelers" -> parse("minecraft:bedrock,230*minecraft:stone,5*minecraft:dirt,minecraft:grass_block");
            case "redstone" -> parse("minecraft:bedrock,3*minecraft:stone,116*minecraft:sandstone");
            // A custom layer string is only parsed when allowed; otherwise it falls to the classic
            // warning below.
            default -> PlanConfig.ALLOW_CUSTOM_SUPERFLAT.get() ? parse(type) : null;
        };
        if (parsed == null) {
            LOG.warn("[plan] Unusable superflat world type '{}'; using classic.", type);
            parsed = parse("minecraft:bedrock,2*minecraft:dirt,minecraft:grass_block");
        }
        return layers = parsed;
    }

    /** "block,N*block,..." bottom to top; null if a block is unknown or a count is not a number. */
    private static List<BlockState> parse(String layerString) {
        List<BlockState> out = new ArrayList<>();
        for (String part : layerString.trim().split(",")) {
            String id = part.trim();
            int count = 1;
            int star = id.indexOf('*');
            try {
                // "2*minecraft:dirt" gives count 2 and id minecraft:dirt; a part starting with '*'
                // is taken whole as an id.
                if (star > 0) { count = Integer.parseInt(id.substring(0, star).trim()); id = id.substring(star + 1).trim(); }
            } catch (NumberFormatException e) {
                return null;
            }
            ResourceLocation rl = ResourceLocation.tryParse(id);
            // Counts below 1 reject the whole string, not just that part.
            if (rl == null || count < 1 || !BuiltInRegistries.BLOCK.containsKey(rl)) return null;
            for (int i = 0; i < count; i++) out.add(BuiltInRegistries.BLOCK.get(rl).defaultBlockState());
        }
        return out.isEmpty() ? null : out;
    }

    /** The layer at y, or air: the top layer is at FLAT_SURFACE_Y - 1. */
    private BlockState layerAt(int y) {
        List<BlockState> layers = layers();
        // With F = FLAT_SURFACE_Y and classic's 4 layers: y = F-1 gives index 3, grass; y = F-4
        // gives 0, bedrock; y = F or F-5 fall outside and give air. Tunnelers has 237 layers and
        // redstone 120, so layers below the build range are never generated.
        int i = layers.size() - (SlotAllocator.FLAT_SURFACE_Y - y);
        return i >= 0 && i < layers.size() ? layers.get(i) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        // An air top layer (a custom string may end in air) reports the bottom of the world as
        // height.
        return layerAt(SlotAllocator.FLAT_SURFACE_Y - 1).isAir() ? level.getMinBuildHeight() : SlotAllocator.FLAT_SURFACE_Y;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        // One entry per block of the build height, index y minus the minimum build height.
        BlockState[] column = new BlockState[level.getMaxBuildHeight() - level.getMinBuildHeight()];
        for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++)
            column[y - level.getMinBuildHeight()] = layerAt(y);
        return new NoiseColumn(level.getMinBuildHeight(), column);
    }

    @Override
    public int getSeaLevel() {
        return SEA_LEVEL;
    }
}
