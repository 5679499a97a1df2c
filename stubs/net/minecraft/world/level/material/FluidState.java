// Stand-in of Minecraft's FluidState (Minecraft is not served here): whether a block holds a fluid.
package net.minecraft.world.level.material;

public class FluidState {
    private final boolean fluid;

    public FluidState(boolean fluid) { this.fluid = fluid; }

    public boolean isEmpty() { return !fluid; }
}
