// Stand-in of Minecraft's Direction (Minecraft is not served here): the six faces and their axes.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y), UP(0, 1, 0, Axis.Y), NORTH(0, 0, -1, Axis.Z), SOUTH(0, 0, 1, Axis.Z),
    WEST(-1, 0, 0, Axis.X), EAST(1, 0, 0, Axis.X);

    private final int dx;
    private final int dy;
    private final int dz;
    private final Axis axis;

    Direction(int dx, int dy, int dz, Axis axis) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.axis = axis;
    }

    public int getStepX() { return dx; }

    public int getStepY() { return dy; }

    public int getStepZ() { return dz; }

    public Axis getAxis() { return axis; }

    public enum Axis { X, Y, Z }
}
