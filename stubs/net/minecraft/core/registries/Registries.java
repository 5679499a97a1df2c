// Stand-in of Minecraft's Registries (Minecraft is not served here): the registry keys the mod names.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class Registries {
    public static final ResourceKey<Registry<Level>> DIMENSION = key("dimension");
    public static final ResourceKey<Registry<MapCodec<? extends ChunkGenerator>>> CHUNK_GENERATOR = key("worldgen/chunk_generator");
    public static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE = key("damage_type");
    /** Structures, biomes and point-of-interest types (their element classes are not rebuilt). */
    public static final ResourceKey<Registry<Object>> STRUCTURE = key("worldgen/structure");
    public static final ResourceKey<Registry<Object>> BIOME = key("worldgen/biome");
    public static final ResourceKey<Registry<Object>> POINT_OF_INTEREST_TYPE = key("point_of_interest_type");

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(name));
    }

    private Registries() {}
}
