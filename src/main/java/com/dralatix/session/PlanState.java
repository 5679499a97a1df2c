package com.dralatix.session;

import com.dralatix.dimension.PlanDimensions;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks which players are active plan participants.
 */
public final class PlanState {

    /**
     * Concurrent set, so threads can mark players without locking. It is held in memory only and
     * starts empty on every launch.
     */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

    public static void markActive(UUID id) { ACTIVE.add(id); }

    public static void markInactive(UUID id) { ACTIVE.remove(id); }

    public static boolean isActive(UUID id) { return ACTIVE.contains(id); }

    /** True when the player is an active plan participant AND is in a plan creative dimension. */
    public static boolean isInCreativeSession(ServerPlayer player) {
        if (player == null) return false;
        if (!ACTIVE.contains(player.getUUID())) return false;
        // The active flag alone is not enough: the player must also stand in a plan creative
        // dimension.
        return PlanDimensions.isCreativeDim(player.level().dimension());
    }

    private PlanState() {}
}
