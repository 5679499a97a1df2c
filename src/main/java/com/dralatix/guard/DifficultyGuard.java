package com.dralatix.guard;

import com.dralatix.dimension.DimType;
import com.dralatix.dimension.PlanDimensions;
import com.dralatix.session.Project;
import com.dralatix.settings.EffectiveSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Scales damage to players in plan dims according to the difficulty
 * resolved through {@link EffectiveSettings}.
 *
 * <p>Damage scaling happens here; {@link MobSpawnGuard} decides which
 * creatures spawn at all. Peaceful cancels damage from mobs and halves
 * all other damage; Easy halves damage; Hard multiplies it by 1.5.
 */
public final class DifficultyGuard {

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ResourceKey<Level> dim = player.level().dimension();
        if (!PlanDimensions.isCreativeDim(dim)) return;

        MinecraftServer server = player.getServer();
        Project project = EffectiveSettings.projectFor(server, dim);
        // Any dimension path starting with "flat_" counts as flat here; everything else is normal.
        DimType type = dim.location().getPath().startsWith("flat_")
            ? DimType.FLAT : DimType.NORMAL;
        String difficulty = EffectiveSettings.difficulty(server, project, type);

        Entity source = event.getSource().getEntity();
        // getEntity is the entity responsible for the damage, so a skeleton's arrow counts as from
        // a mob. Environmental damage has no entity and is never from a mob.
        boolean fromMob = source instanceof LivingEntity && !(source instanceof ServerPlayer);

        // Any unrecognised difficulty string falls through to vanilla damage.
        switch (difficulty.toLowerCase()) {
            case "peaceful" -> {
                if (fromMob) event.setCanceled(true);
                else event.setAmount(event.getAmount() * 0.5f);
            }
            // Example: 6 damage becomes 3 on easy and 9 on hard.
            case "easy" -> event.setAmount(event.getAmount() * 0.5f);
            case "hard" -> event.setAmount(event.getAmount() * 1.5f);
            default -> { /* normal — vanilla damage passes through */ }
        }
    }

    /**
     * Removes hostile mobs from the project's plan dimension.
     */
    public static void sweepHostiles(MinecraftServer server, Project project) {
        // Without a slot there is no plan dimension to sweep.
        if (server == null || project == null || project.slot == null) return;
        // The project's dimension is plan:<slot>; if it isn't loaded, nothing happens.
        ServerLevel level = server.getLevel(ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("plan", project.slot)));
        if (level == null) return;
        List<Entity> all = new ArrayList<>();
        level.getAllEntities().forEach(all::add); // a copy: discard() changes the live collection
        for (Entity e : all) {
            // Uses the same hostile test as MobSpawnGuard, so what is swept matches what peaceful
            // stops from spawning.
            if (e instanceof Enemy
                || e.getType().getCategory() == MobCategory.MONSTER) {
                e.discard();
            }
        }
    }

    private DifficultyGuard() {}
}
