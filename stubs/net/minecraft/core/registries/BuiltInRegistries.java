// Stand-in of Minecraft's BuiltInRegistries (Minecraft is not served here): blocks and chunk generator codecs.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

public final class BuiltInRegistries {
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>();
    public static final MappedRegistry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = new MappedRegistry<>();

    static {
        Blocks.bootstrap();
        // Minecraft also registers the flat and debug generator codecs; this stub has only noise.
        CHUNK_GENERATOR.register(ResourceLocation.withDefaultNamespace("noise"), NoiseBasedChunkGenerator.CODEC);
    }

    private BuiltInRegistries() {}
}
