/*
 * Keeps one pending invite per target in a concurrent map; put replaces older ones, consume
 * removes and returns it.
 */
package com.dralatix.command;

import com.dralatix.dimension.DimType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class InviteManager {

    public record Invite(UUID owner, DimType type, String inviterName, long created) {}

    private static final Map<UUID, Invite> PENDING = new ConcurrentHashMap<>();
    private static final long TTL = 5 * 60 * 1000L;

    public static void put(UUID target, UUID owner, DimType type, String inviterName) {
        PENDING.put(target, new Invite(owner, type, inviterName, System.currentTimeMillis()));
    }

    public static Invite consume(UUID target) {
        Invite inv = PENDING.remove(target);
        if (inv == null) return null;
        // The entry is already removed, so an expired invite disappears too; at 300001 ms old it
        // exceeds 300000 and yields null.
        if (System.currentTimeMillis() - inv.created() > TTL) return null;
        return inv;
    }

    private InviteManager() {}
}
