// Stand-in of Minecraft's DamageSource (Minecraft is not served here): a damage's type and the entity behind it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity entity;

    public DamageSource(ResourceKey<DamageType> type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }

    /** Vanilla's bypasses_invulnerability tag holds out_of_world and generic_kill. */
    public boolean is(TagKey<DamageType> tag) {
        // Other tags give false here; Minecraft reads real tag data.
        return tag.equals(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && (is(DamageTypes.FELL_OUT_OF_WORLD) || type.location().getPath().equals("generic_kill"));
    }

    public Entity getEntity() { return entity; }
}
