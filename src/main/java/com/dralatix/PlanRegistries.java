/*
 * Registers the ScrambledChunkGenerator codec as plan:scrambled in the chunk-generator registry.
 * The entry is added only after init attaches the register to the mod event bus.
 */
package com.dralatix;

import com.mojang.serialization.MapCodec;
import com.dralatix.worldgen.ScrambledChunkGenerator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PlanRegistries {

    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "plan");

    static {
        CHUNK_GENERATORS.register("scrambled", () -> ScrambledChunkGenerator.CODEC);
    }

    public static void init(IEventBus modEventBus) {
        CHUNK_GENERATORS.register(modEventBus);
    }

    private PlanRegistries() {}
}
