package com.dralatix.guard;

import com.dralatix.pool.DimensionPool;
import com.dralatix.pool.SlotManager;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.BorderChangeListener;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Keeps every plan world's border centered at (0,0) with the vanilla
 * default size: reset on server start and whenever the overworld's
 * border changes.
 */
public final class WorldBorderGuard {

    private static final double DEFAULT_SIZE = 5.9999968E07;

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();

        // Park idle plan dims, then reset their borders.
        SlotManager.parkAll(server);
        // Only worlds that getLevel returns have their borders reset.
        resetPlanBorders(server);

        // Any change to the overworld border, of any kind, re-applies the plan defaults.
        server.overworld().getWorldBorder().addListener(new BorderChangeListener() {
            @Override public void onBorderSizeSet(WorldBorder b, double size) { resetPlanBorders(server); }
            @Override public void onBorderSizeLerping(WorldBorder b, double o, double n, long t) { resetPlanBorders(server); }
            @Override public void onBorderCenterSet(WorldBorder b, double x, double z) { resetPlanBorders(server); }
            @Override public void onBorderSetWarningTime(WorldBorder b, int warningTime) { resetPlanBorders(server); }
            @Override public void onBorderSetWarningBlocks(WorldBorder b, int warningBlocks) { resetPlanBorders(server); }
            @Override public void onBorderSetDamagePerBlock(WorldBorder b, double damage) { resetPlanBorders(server); }
            @Override public void onBorderSetDamageSafeZOne(WorldBorder b, double safeZone) { resetPlanBorders(server); }
        });
    }

    /** Parked plan dims go back to the server when it stops, so they are saved and closed with the rest. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Unparking before the stop lets vanilla save and close these worlds along with the
        // others.
        SlotManager.unparkAll(event.getServer());
    }

    private static void resetPlanBorders(MinecraftServer server) {
        for (ResourceKey<Level> key : DimensionPool.all()) {
            ServerLevel level = server.getLevel(key);
            if (level == null) continue;
            WorldBorder border = level.getWorldBorder();
            // Only centre and size are restored; warning and damage settings are left as they are.
            border.setCenter(0.0, 0.0);
            border.setSize(DEFAULT_SIZE);
        }
    }

    private WorldBorderGuard() {}
}
