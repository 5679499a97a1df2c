package com.dralatix.guard;

import com.dralatix.dimension.DimType;
import com.dralatix.dimension.PlanDimensions;
import com.dralatix.session.Project;
import com.dralatix.settings.EffectiveSettings;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Mob spawn gate for plan dims: honours the {@code mobSpawning} setting,
 * limits hostile spawns by difficulty, and keeps slimes and bats out of
 * flat plan worlds.
 *
 * <p>Listens for {@link FinalizeSpawnEvent}, which fires before the entity
 * is added to the world, so cancelling it removes the mob cleanly. The
 * dimension gate leaves other worlds untouched.
 */
public final class MobSpawnGuard {

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        ResourceKey<Level> dim = event.getLevel().getLevel().dimension();
        if (!PlanDimensions.isCreativeDim(dim)) return;

        MinecraftServer server = event.getLevel().getLevel().getServer();
        // Either a "flat_" path or the shared creative flat key makes the world flat.
        boolean flat = dim.location().getPath().startsWith("flat_")
            || dim.equals(PlanDimensions.CREATIVE_FLAT);
        DimType type = flat ? DimType.FLAT : DimType.NORMAL;
        Project project = EffectiveSettings.projectFor(server, dim);

        // Master switch — mob spawning off cancels every spawn, hostile
        // and passive alike.
        if (!EffectiveSettings.mobSpawning(server, project, type)) {
            event.setSpawnCancelled(true);
            return;
        }

        // Difficulty-aware spawn gating. Peaceful cancels hostile spawns
        // entirely; Easy cancels about half of them. Passive mobs pass
        // through either way.
        String difficulty = EffectiveSettings.difficulty(server, project, type);
        Entity entity = event.getEntity();
        boolean hostile = entity instanceof Enemy
            || entity.getType().getCategory() == MobCategory.MONSTER;
        // Enemy covers hostile mobs registered outside the MONSTER category.
        if (hostile) {
            switch (difficulty.toLowerCase()) {
                case "peaceful" -> { event.setSpawnCancelled(true); return; }
                case "easy" -> {
                    // nextFloat is in [0, 1), so each hostile spawn has a 50% chance of being
                    // cancelled.
                    if (entity.level().getRandom().nextFloat() < 0.5f) {
                        event.setSpawnCancelled(true);
                        return;
                    }
                }
                default -> { /* Normal/Hard: vanilla per-mob logic stands. */ }
            }
        }

        // Flat plan worlds don't allow slimes or bats.
        if (flat && (entity instanceof Slime
                  || entity instanceof Bat)) {
            event.setSpawnCancelled(true);
        }
    }

    private MobSpawnGuard() {}
}
