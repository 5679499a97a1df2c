// Stand-in of Minecraft's Mob (Minecraft is not served here): a creature that spawns in a level.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }
}
