package com.dralatix.session;

import com.dralatix.PlanConfig;
import com.dralatix.dimension.PlanDimensions;
import com.dralatix.settings.EffectiveSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Per-creative-dimension ambient state (time + weather). Plots in the same dim share it. */
public final class PlanWorldState {
    // dimension -> current plan day time, sent to players in outgoing time packets
    private static final Map<ResourceKey<Level>, Long> DAY_TIME = new ConcurrentHashMap<>();
    /**
     * A missing entry reads as false, meaning clear weather.
     */
    private static final Map<ResourceKey<Level>, Boolean> RAINING = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Boolean> THUNDERING = new ConcurrentHashMap<>();

    public static boolean daylightCycle() {
        // Any exception from the config read yields true, so the cycle runs by default.
        try { return PlanConfig.doDaylightCycle(); } catch (Exception ignored) { return true; }
    }

    /** Day/night for this dimension's project, falling back to the global config value. */
    public static boolean daylightCycle(MinecraftServer server,
                                        ResourceKey<Level> dimension) {
        try {
            // A failing per-project lookup falls back to the global config value.
            return EffectiveSettings.dayNight(
                    server, EffectiveSettings.projectFor(server, dimension));
        } catch (Exception ignored) { return daylightCycle(); }
    }

    /** Call when a dimension is reset (removed + recreated) so stale time/weather don't persist. */
    public static void reset(ResourceKey<Level> dim) {
        DAY_TIME.remove(dim);
        RAINING.remove(dim);
        THUNDERING.remove(dim);
    }

    public static long getDayTime(ResourceKey<Level> dim) {
        // The first read stores 6000, which also enrolls the dimension in tick(). A dimension
        // never read or set never advances.
        return DAY_TIME.computeIfAbsent(dim, d -> 6000L);
    }

    public static void setDayTime(ResourceKey<Level> dim, long time) {
        DAY_TIME.put(dim, time);
    }

    public static void setWeather(ResourceKey<Level> dim, boolean raining, boolean thundering) {
        RAINING.put(dim, raining);
        THUNDERING.put(dim, thundering);
    }

    public static boolean isRaining(ResourceKey<Level> dim) {
        return RAINING.getOrDefault(dim, Boolean.FALSE);
    }

    public static boolean isThundering(ResourceKey<Level> dim) {
        return THUNDERING.getOrDefault(dim, Boolean.FALSE);
    }

    /** Advance plan dimension time each server tick (only if daylight cycle enabled). */
    public static void tick(MinecraftServer server) {
        // Only dimensions already present in DAY_TIME advance, by 1 per tick. The value never
        // wraps and keeps growing as a long.
        if (DAY_TIME.isEmpty()) return;
        for (ResourceKey<Level> dim : DAY_TIME.keySet()) {
            if (daylightCycle(server, dim)) DAY_TIME.merge(dim, 1L, Long::sum);
        }
    }

    /** Sync world time + weather to a player in a plan dimension. */
    public static void syncTo(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        ResourceKey<Level> dim = level.dimension();
        if (!PlanDimensions.isCreativeDim(dim)) return;
        boolean raining = isRaining(dim);
        // Absolute world clock + our controlled plan day-time.
        player.connection.send(new ClientboundSetTimePacket(
                level.getGameTime(), getDayTime(dim),
                daylightCycle(player.getServer(), dim)));
        // A start or stop event is followed by explicit rain and thunder levels of 0 or 1, so the
        // client matches the stored state at once.
        player.connection.send(new ClientboundGameEventPacket(
                raining ? ClientboundGameEventPacket.START_RAINING : ClientboundGameEventPacket.STOP_RAINING, 0f));
        player.connection.send(new ClientboundGameEventPacket(
                ClientboundGameEventPacket.RAIN_LEVEL_CHANGE, raining ? 1f : 0f));
        player.connection.send(new ClientboundGameEventPacket(
                ClientboundGameEventPacket.THUNDER_LEVEL_CHANGE, isThundering(dim) ? 1f : 0f));
    }

    private PlanWorldState() {}
}
