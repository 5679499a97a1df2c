package com.dralatix.pool;

import com.mojang.logging.LogUtils;
import com.dralatix.PlanConfig;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;

import org.slf4j.Logger;

/**
 * Parks idle pool dimensions by taking them out of the server's level map (found by
 * reflection), so they no longer tick, and puts them back when they are needed. If the level
 * map cannot be accessed, all slot dimensions stay loaded.
 */
public final class SlotManager {

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * This is plain static state shared by all callers, with no locking.
     */
    private static final Map<ResourceKey<Level>, ServerLevel> PARKED = new HashMap<>();
    private static Field levelsField;
    /**
     * Once set, reflection is never retried for the rest of the run.
     */
    private static boolean failed = false;

    @SuppressWarnings("unchecked")
    private static Map<ResourceKey<Level>, ServerLevel> levels(MinecraftServer server) {
        if (failed) return null;
        try {
            if (levelsField == null) {
                for (Field f : MinecraftServer.class.getDeclaredFields()) {
                    if (Map.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        Object value = f.get(server);
                        // The first Map field that is empty or keyed by ResourceKey is taken, so
                        // field order decides among empty maps.
                        if (value instanceof Map<?, ?> map && (map.isEmpty()
                                || map.keySet().iterator().next() instanceof ResourceKey)) {
                            levelsField = f;
                            break;
                        }
                    }
                }
            }
            if (levelsField == null) throw new NoSuchFieldException("MinecraftServer level map not found");
            return (Map<ResourceKey<Level>, ServerLevel>) levelsField.get(server);
        } catch (Throwable t) {
            failed = true;
            LOG.error("[plan] Could not access the server level map; slot dimensions will all stay loaded. {}", t.toString());
            return null;
        }
    }

    /** Saves and parks every loaded slot that has no player in it. */
    public static void parkAll(MinecraftServer server) {
        if (!PlanConfig.parkIdle()) {
            LOG.info("[plan] Idle-dimension parking is disabled; all build worlds stay loaded.");
            return;
        }
        Map<ResourceKey<Level>, ServerLevel> levels = levels(server);
        if (levels == null) return;
        int parked = 0;
        for (ResourceKey<Level> key : DimensionPool.all()) {
            ServerLevel level = levels.get(key);
            if (level == null) continue; // not loaded
            if (occupied(server, key)) continue; // never park a world with a player in it
            // A failed save is ignored and the level is parked anyway.
            try { level.save(null, true, false); } catch (Throwable ignored) {}
            // Removing the level from the live map is what stops it ticking.
            levels.remove(key);
            PARKED.put(key, level);
            parked++;
        }
        LOG.info("[plan] Parked {} idle slot dimensions (they no longer tick).", parked);
    }

    /** Puts every parked slot back in the live map, so the stopping server saves and closes it, and forgets them. */
    public static void unparkAll(MinecraftServer server) {
        Map<ResourceKey<Level>, ServerLevel> levels = levels(server);
        // PARKED is cleared even when the map cannot be reached.
        if (levels != null) levels.putAll(PARKED);
        PARKED.clear();
    }

    /** Returns the live slot level, re-adding a parked one to the live map; null if neither. */
    public static ServerLevel activate(MinecraftServer server, ResourceKey<Level> key) {
        Map<ResourceKey<Level>, ServerLevel> levels = levels(server);
        // Without reflection nothing is ever parked, so the server's own lookup is enough.
        if (levels == null) return server.getLevel(key);
        ServerLevel existing = levels.get(key);
        if (existing != null) {
            applyFullBorder(existing);
            return existing;
        }
        ServerLevel parked = PARKED.remove(key);
        if (parked != null) {
            levels.put(key, parked);
            applyFullBorder(parked);
            return parked;
        }
        return null;
    }

    /** Saves and parks a slot, unless parking is disabled or a player is in it. */
    public static void deactivate(MinecraftServer server, ResourceKey<Level> key) {
        if (!PlanConfig.parkIdle()) return;
        Map<ResourceKey<Level>, ServerLevel> levels = levels(server);
        if (levels == null) return;
        ServerLevel level = levels.get(key);
        if (level == null || occupied(server, key)) return;
        // A failed save is logged and the slot is still parked.
        try { level.save(null, true, false); } catch (Throwable t) {
            LOG.warn("[plan] Failed saving slot {} before parking: {}", key.location(), t.toString());
        }
        levels.remove(key);
        PARKED.put(key, level);
    }

    /** Full world border size. */
    private static final double FULL_BORDER = 59_999_968.0;

    /**
     * Resets this slot's world border to the full size centred on the origin, if it is
     * smaller or off-centre.
     */
    public static void applyFullBorder(ServerLevel level) {
        try {
            WorldBorder border = level.getWorldBorder();
            // Size is compared with a 1.0 tolerance. The centre must be exactly (0, 0).
            if (border.getSize() >= FULL_BORDER - 1.0
                    && border.getCenterX() == 0.0 && border.getCenterZ() == 0.0) return;
            border.setCenter(0.0, 0.0);
            border.setSize(FULL_BORDER);
            LOG.info("[plan] Reset world border for {}", level.dimension().location());
        } catch (Throwable ignored) {}
    }

    /** True if any player is currently in this dimension. */
    public static boolean occupied(MinecraftServer server, ResourceKey<Level> key) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // This scans every online player on each call.
            if (p.level().dimension().equals(key)) return true;
        }
        return false;
    }

    /** Guard: any player found inside a PARKED slot gets it re-activated immediately. */
    public static void ensureOccupiedLive(MinecraftServer server) {
        Map<ResourceKey<Level>, ServerLevel> levels = levels(server);
        if (levels == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ResourceKey<Level> key = player.level().dimension();
            if (!DimensionPool.isSlot(key)) continue;
            // Already live: just make sure its border is right.
            if (levels.containsKey(key)) {
                // A live slot only gets its border checked.
                if (player.level() instanceof ServerLevel sl) applyFullBorder(sl);
                continue;
            }
            // The player's own level is preferred over the parked instance.
            ServerLevel live = player.level() instanceof ServerLevel sl ? sl : PARKED.get(key);
            if (live == null) continue;
            PARKED.remove(key);
            levels.put(key, live);
            applyFullBorder(live);
            // Update the level's chunk tracking for the player.
            try { live.getChunkSource().move(player); } catch (Throwable ignored) {}
            LOG.warn("[plan] Re-activated {} - a player was inside it while it was parked.",
                    key.location());
        }
    }

    /** True while a slot is live in the server's level map (informational). */
    public static boolean isActive(MinecraftServer server, ResourceKey<Level> key) {
        Map<ResourceKey<Level>, ServerLevel> levels = levels(server);
        // False whenever the level map is unreachable, even for loaded slots.
        return levels != null && levels.containsKey(key);
    }

    private SlotManager() {}
}
