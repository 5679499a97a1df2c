package com.dralatix.guard;

import com.dralatix.dimension.PlanDimensions;
import com.dralatix.session.PlanSavedData;
import com.dralatix.session.PlanState;
import com.dralatix.session.PlanWorldState;
import com.dralatix.session.SessionManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Keeps survival and plan worlds apart.
 *
 * <p>Plan worlds are reachable only through Plan's own teleports. A player
 * without an active session who ends up in a plan dimension by any other
 * means is sent to the overworld's shared spawn with a notice.
 *
 * <p>A player with an active session who leaves the plan dimensions by any
 * other means has their session ended.
 */
public final class CrossOverGuard {

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        // Plan's own teleports are marked managed and skip every check here.
        if (SessionManager.isManaged(id)) return;

        boolean inPlanDim = PlanDimensions.isCreativeDim(player.level().dimension());
        boolean hasSession = PlanState.isActive(id);

        // An active session wins: leaving the plan dimensions by any route ends it, and moving
        // between plan dimensions is left alone.
        if (hasSession) {
            if (!inPlanDim) SessionManager.leave(player);
            return;
        }
        // No session but inside a plan dimension: send the player to the overworld's shared spawn.
        if (inPlanDim) {
            MinecraftServer server = player.getServer();
            // With no server there is nowhere to send the player, so they stay where they are.
            if (server == null) return;
            ServerLevel ow = server.overworld();
            BlockPos s = ow.getSharedSpawnPos();
            SessionManager.managedTeleport(player, ow, s);
            player.sendSystemMessage(Component.literal(
                "Plan dimensions can only be entered with /plan."));
        }
    }

    /** On login, reconcile the player's position with their saved session. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlanSavedData data = PlanSavedData.get(player.getServer());
        // The saved data outlives a logout, while PlanState is only the in-memory flag, so the
        // flag is rebuilt here first.
        if (data.isInSession(player.getUUID())) {
            PlanState.markActive(player.getUUID());
            // A saved session but a login outside the plan dimensions ends the session.
            if (!PlanDimensions.isCreativeDim(player.level().dimension())) {
                SessionManager.leave(player);
            } else {
                PlanWorldState.syncTo(player);
            }
        } else if (PlanDimensions.isCreativeDim(player.level().dimension())) {
            // In a plan dimension without a session.
            SessionManager.eject(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only the in-memory flag is cleared; the saved session stays, so the next login can
        // restore it.
        PlanState.markInactive(player.getUUID());
    }

    private CrossOverGuard() {}
}
