package com.dralatix.guard;

import com.mojang.logging.LogUtils;
import com.dralatix.pool.DimensionPool;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Periodically releases the force-loaded chunks of any plan dim that has
 * no players in it, so idle plan worlds don't keep chunks loaded.
 *
 * Coordinates with {@link DimensionPool}.
 */
public final class IdleWorldCleaner {

    private static final Logger LOG = LogUtils.getLogger();
    private static final int INTERVAL = 200; // 10 seconds
    /**
     * Shared by all worlds; it only counts ticks between sweeps.
     */
    private static int counter = 0;

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        // The first sweep runs on the 200th tick after start, then on every 200th tick after that.
        if (++counter < INTERVAL) return;
        counter = 0;
        MinecraftServer server = event.getServer();

        // Build a set of dimensions that have at least one player.
        Set<ResourceKey<Level>> occupied = new HashSet<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            occupied.add(p.level().dimension());
        }

        for (ResourceKey<Level> key : DimensionPool.all()) {
            // A world with even one player keeps its forced chunks.
            if (occupied.contains(key)) continue;
            ServerLevel level = server.getLevel(key);
            if (level == null) continue;
            releaseForcedChunks(level);
        }
    }

    private static void releaseForcedChunks(ServerLevel level) {
        try {
            // Copy the currently-forced set, then release each chunk.
            Set<Long> forced = new HashSet<>(level.getForcedChunks());
            // Nothing is logged for a world that had no forced chunks.
            if (forced.isEmpty()) return;
            for (long packed : forced) {
                ChunkPos pos = new ChunkPos(packed);
                level.setChunkForced(pos.x, pos.z, false);
            }
            // The count is the number of chunks in the copied set, i.e. every chunk for which a
            // release was requested.
            LOG.info("[plan] Released {} force-loaded chunk(s) in idle world {}",
                forced.size(), level.dimension().location());
        } catch (Throwable t) {
            // Best-effort cleanup: don't crash the server, log and move on.
            LOG.warn("[plan] Could not release forced chunks in {}: {}",
                level.dimension().location(), t.toString());
        }
    }

    private IdleWorldCleaner() {}
}
