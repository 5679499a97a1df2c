package com.dralatix.guard;

import com.dralatix.PlanConfig;
import com.dralatix.dimension.PlanDimensions;
import com.dralatix.pool.SlotManager;
import com.dralatix.session.PlanWorldState;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Per-tick driver for Plan's persistent world state. Hooks
 * {@link ServerTickEvent.Post} to step
 * {@link PlanWorldState#tick(MinecraftServer)} and periodically resyncs
 * state to players currently in plan dims.
 */
public final class PlanWorldTicker {

    /**
     * Pre runs before any world ticks, so an occupied parked dimension is live before it is
     * simulated.
     */
    @SubscribeEvent
    public static void onPreTick(ServerTickEvent.Pre event) {
        // Before the server simulates this tick, make sure every occupied
        // plan dim is live.
        if (!PlanConfig.parkIdle()) return; // park mode off → dims stay live
        SlotManager.ensureOccupiedLive(event.getServer());
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Runs every tick, whether or not anyone is in a plan dimension.
        PlanWorldState.tick(server);

        // Every 20 ticks, resync every player currently in a plan dim.
        if (server.getTickCount() % 20 != 0) return;
        // At 20 ticks per second this resyncs about once a second.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (PlanDimensions.isCreativeDim(p.level().dimension())) {
                PlanWorldState.syncTo(p);
            }
        }
    }

    private PlanWorldTicker() {}
}
