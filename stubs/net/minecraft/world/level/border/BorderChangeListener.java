// Stand-in of Minecraft's BorderChangeListener (Minecraft is not served here): told of world border changes.
package net.minecraft.world.level.border;

public interface BorderChangeListener {
    void onBorderSizeSet(WorldBorder border, double size);

    void onBorderSizeLerping(WorldBorder border, double oldSize, double newSize, long time);

    void onBorderCenterSet(WorldBorder border, double x, double z);

    void onBorderSetWarningTime(WorldBorder border, int warningTime);

    void onBorderSetWarningBlocks(WorldBorder border, int warningBlocks);

    void onBorderSetDamagePerBlock(WorldBorder border, double damagePerBlock);

    void onBorderSetDamageSafeZOne(WorldBorder border, double safeZone);

    /** Makes another level's border follow this one, as the server does for every level but the overworld. */
    class DelegateBorderChangeListener implements BorderChangeListener {
        private final WorldBorder worldBorder;

        public DelegateBorderChangeListener(WorldBorder worldBorder) { this.worldBorder = worldBorder; }

        @Override public void onBorderSizeSet(WorldBorder b, double size) { worldBorder.setSize(size); }
        /**
         * Jumps to the new size, while Minecraft's delegate lerps the other border over the same
         * time.
         */
        @Override public void onBorderSizeLerping(WorldBorder b, double o, double n, long t) { worldBorder.setSize(n); }
        @Override public void onBorderCenterSet(WorldBorder b, double x, double z) { worldBorder.setCenter(x, z); }
        /**
         * These four settings are dropped, while Minecraft's delegate copies them to the other
         * border too.
         */
        @Override public void onBorderSetWarningTime(WorldBorder b, int warningTime) {}
        @Override public void onBorderSetWarningBlocks(WorldBorder b, int warningBlocks) {}
        @Override public void onBorderSetDamagePerBlock(WorldBorder b, double damage) {}
        @Override public void onBorderSetDamageSafeZOne(WorldBorder b, double safeZone) {}
    }
}
