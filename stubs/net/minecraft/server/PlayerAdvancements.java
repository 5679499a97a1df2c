// Stand-in of Minecraft's PlayerAdvancements (Minecraft is not served here): a player's advancement progress.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress());
    }

    /** Completes a criterion; an advancement that becomes done posts AdvancementEarnEvent. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        boolean changed = p.grantProgress(criterion);
        // Only the event is posted here; Minecraft also grants the advancement's rewards and may
        // announce it in chat.
        if (!wasDone && p.isDone()) NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
        return changed;
    }

    public boolean revoke(AdvancementHolder advancement, String criterion) {
        return getOrStartProgress(advancement).revokeProgress(criterion);
    }
}
