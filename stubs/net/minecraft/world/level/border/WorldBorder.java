// Stand-in of Minecraft's WorldBorder (Minecraft is not served here): a square border that tells its listeners of changes.
package net.minecraft.world.level.border;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private final List<BorderChangeListener> listeners = new ArrayList<>();
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public void addListener(BorderChangeListener listener) { listeners.add(listener); }

    public double getCenterX() { return centerX; }

    public double getCenterZ() { return centerZ; }

    public double getSize() { return size; }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
        for (BorderChangeListener l : new ArrayList<>(listeners)) l.onBorderCenterSet(this, x, z);
    }

    public void setSize(double size) {
        this.size = size;
        for (BorderChangeListener l : new ArrayList<>(listeners)) l.onBorderSizeSet(this, size);
    }

    /**
     * The edges are not clamped here; Minecraft clamps each edge of a static border to the
     * absolute maximum world size.
     */
    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2;
        return pos.getX() + 1 > centerX - half && pos.getX() < centerX + half
                && pos.getZ() + 1 > centerZ - half && pos.getZ() < centerZ + half;
    }
}
