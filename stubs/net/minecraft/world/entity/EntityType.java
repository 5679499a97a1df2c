// Stand-in of Minecraft's EntityType (Minecraft is not served here): the mobs the console can spawn.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Monster> ZOMBIE = new EntityType<>("zombie", MobCategory.MONSTER, Monster::new);
    public static final EntityType<Slime> SLIME = new EntityType<>("slime", MobCategory.MONSTER, Slime::new);
    public static final EntityType<Bat> BAT = new EntityType<>("bat", MobCategory.AMBIENT, Bat::new);
    public static final EntityType<Mob> COW = new EntityType<>("cow", MobCategory.CREATURE, Mob::new);
    /**
     * With a null factory, create on this type throws NullPointerException, while Minecraft's
     * player type has a factory that gives null.
     */
    public static final EntityType<Entity> PLAYER = new EntityType<>("player", MobCategory.MISC, null);
    public static final Map<String, EntityType<? extends Mob>> MOBS = Map.of("zombie", ZOMBIE, "slime", SLIME, "bat", BAT, "cow", COW);

    private final String name;
    private final MobCategory category;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String name, MobCategory category, BiFunction<EntityType<T>, Level, T> factory) {
        this.name = name;
        this.category = category;
        this.factory = factory;
    }

    public MobCategory getCategory() { return category; }

    public T create(Level level) { return factory.apply(this, level); }

    @Override
    public String toString() { return name; }
}
