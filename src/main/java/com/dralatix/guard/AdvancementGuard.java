/*
 * Revokes any advancement a server player earns while standing in a plan dimension. As each earn
 * event fires, it takes every criterion the advancement has completed and revokes it, so the grant
 * is undone right away. Non-server entities, and players in other dimensions, are left alone.
 */
package com.dralatix.guard;

import com.dralatix.dimension.PlanDimensions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

/**
 * No advancement earned in a plan world sticks: every completed criterion
 * is revoked as soon as the advancement is earned there.
 */
public final class AdvancementGuard {

    @SubscribeEvent
    public static void onEarn(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!PlanDimensions.isCreativeDim(player.level().dimension())) return;

        AdvancementHolder advancement = event.getAdvancement();
        PlayerAdvancements progressTracker = player.getAdvancements();
        AdvancementProgress progress = progressTracker.getOrStartProgress(advancement);
        // Criteria are copied into a list first, so the loop does not walk the completed-criteria
        // iterable while revoke changes the progress behind it.
        List<String> completed = new ArrayList<>();
        progress.getCompletedCriteria().forEach(completed::add);
        for (String criterion : completed) {
            progressTracker.revoke(advancement, criterion);
        }
    }

    private AdvancementGuard() {}
}
