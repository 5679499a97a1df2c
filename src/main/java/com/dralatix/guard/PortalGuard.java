package com.dralatix.guard;

import com.mojang.logging.LogUtils;
import com.dralatix.PlanConfig;
import com.dralatix.dimension.PlanDimensions;
import com.dralatix.pool.SlotAllocator;
import com.dralatix.session.PlanSavedData;
import com.dralatix.session.PlanState;
import com.dralatix.session.Project;
import com.dralatix.session.SessionManager;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

import org.slf4j.Logger;

/**
 * Replaces vanilla dimension travel for players in a plan session: the
 * vanilla handoff is cancelled and the player is routed to the project's
 * own Nether, End or main plan world instead.
 */
public final class PortalGuard {

    private static final Logger LOG = LogUtils.getLogger();

    /** Dedupe: while a travel is pending, ignore re-fires. */
    private static final Set<UUID> BUSY = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onTravel(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Plan's own teleports cross dimensions too and must pass through untouched.
        if (SessionManager.isManaged(player.getUUID())) return; // our own relocation
        if (!PlanState.isInCreativeSession(player)) return;

        ResourceKey<Level> current = player.level().dimension();
        ResourceKey<Level> requested = event.getDimension();

        // Cancel the vanilla handoff — we route the player ourselves.
        event.setCanceled(true);

        // add returns false if the player is already in the set, so only the first fire schedules
        // a route.
        if (!BUSY.add(player.getUUID())) return; // already being routed

        MinecraftServer server = player.getServer();
        // Released here as well, or the player would stay busy forever and every later travel
        // would be ignored.
        if (server == null) { BUSY.remove(player.getUUID()); return; }

        // Route later on the server thread, outside the event.
        server.execute(() -> {
            try {
                route(server, player, current, requested);
            } catch (Throwable e) {
                // Never let a portal hiccup crash the server; player stays put, the cause is logged.
                LOG.error("[plan] Routing {} through a portal failed: {}", player.getName().getString(), e.toString());
            } finally {
                BUSY.remove(player.getUUID());
            }
        });
    }

    /**
     * Decide where this player goes:
     *
     * <ol>
     *   <li><b>Nether requested from the main plan world</b> — the project's
     *       Nether world, if the Nether is allowed and one is free.</li>
     *   <li><b>End requested from the main plan world</b> — the project's
     *       End world, if the End is allowed and one is free.</li>
     *   <li><b>Anything else</b> — back to the project's main plan world at
     *       its spawn.</li>
     * </ol>
     */
    private static void route(MinecraftServer server, ServerPlayer player,
                              ResourceKey<Level> current, ResourceKey<Level> requested) {
        PlanSavedData data = PlanSavedData.get(server);
        Project project = data.getSessionProject(player.getUUID());
        // With no saved session project the player stays put, because the vanilla travel is
        // already cancelled.
        if (project == null) return;

        // From a Nether or End world, every request, even Nether or End, leads back to the main
        // plan world.
        boolean inSub = PlanDimensions.isNetherSlot(current) || PlanDimensions.isEndSlot(current);

        if (requested.equals(Level.NETHER) && !inSub) {
            if (!PlanConfig.allowNether()) {
                // A denial leaves the player where they are, with only the message.
                deny(player, "The Nether is disabled in plan worlds."); return;
            }
            ServerLevel nether = SlotAllocator.acquireSub(server, data, project, true);
            if (nether == null) { deny(player, "No Nether world is free right now."); return; }
            // The player arrives at height 64 on a freshly laid pad.
            arrive(player, nether, project, 64);
        } else if (requested.equals(Level.END) && !inSub) {
            if (!PlanConfig.allowEnd()) {
                deny(player, "The End is disabled in plan worlds."); return;
            }
            ServerLevel end = SlotAllocator.acquireSub(server, data, project, false);
            if (end == null) { deny(player, "No End world is free right now."); return; }
            arrive(player, end, project, 64);
        } else {
            // Leaving a Nether/End world, or any other destination: back to the main plan world.
            ServerLevel main = SlotAllocator.acquire(server, data, project);
            // If no main world can be acquired, the player stays put.
            if (main == null) return;
            BlockPos feet = SlotAllocator.spawnFor(main, project);
            SessionManager.managedTeleport(player, main, feet);
        }
    }

    /**
     * Stand the player at the project's offset at height {@code y}, on a
     * freshly laid landing pad.
     */
    private static void arrive(ServerPlayer player, ServerLevel sub,
                               Project project, int y) {
        // Uses the project's offset on X and Z, so each project lands in its own area of the
        // shared world.
        BlockPos feet = new BlockPos(project.offsetX, y, project.offsetZ);
        // The pad goes down before the teleport, so the player lands on obsidian with room to
        // stand.
        PlotCleanerPad.ensure(sub, feet);
        SessionManager.managedTeleport(player, sub, feet);
    }

    private static void deny(ServerPlayer player, String msg) {
        player.sendSystemMessage(Component.literal(msg));
    }

    private PortalGuard() {}
}
