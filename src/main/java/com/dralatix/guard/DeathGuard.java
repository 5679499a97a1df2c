/*
 * Keeps players in plan dimensions from dying to the void, and ends sessions after a respawn.
 * Out-of-world damage, or damage tagged to bypass invulnerability, is cancelled. The player is
 * then moved by managed teleport to a fixed safe height in the same block column. On respawn, a
 * player whose saved data still shows a session is taken out of it through SessionManager.leave,
 * whatever dimension they respawn in.
 */
package com.dralatix.guard;

import com.dralatix.dimension.PlanDimensions;
import com.dralatix.session.PlanSavedData;
import com.dralatix.session.SessionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class DeathGuard {

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!PlanDimensions.isCreativeDim(player.level().dimension())) return;

        boolean voidDamage = event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD)
            || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        if (voidDamage) {
            event.setCanceled(true);
            ServerLevel level = (ServerLevel) player.level();
            // Two blocks above sea level, but never lower than 64 above the build floor; for
            // example, sea level 63 and floor -64 give max(65, 0) = 65.
            int y = Math.max(level.getSeaLevel() + 2, level.getMinBuildHeight() + 64);
            BlockPos safe = new BlockPos((int) Math.floor(player.getX()),
                                         y,
                                         (int) Math.floor(player.getZ()));
            SessionManager.managedTeleport(player, level, safe);
        }
    }

    /** A dimension session ends on death (after the player respawns). */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlanSavedData data = PlanSavedData.get(player.getServer());
        if (data.isInSession(player.getUUID())) {
            SessionManager.leave(player);
        }
    }

    private DeathGuard() {}
}
