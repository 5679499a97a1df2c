// Stand-in of Minecraft's DamageTypes (Minecraft is not served here): the damage type the mod checks.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("out_of_world"));

    private DamageTypes() {}
}
