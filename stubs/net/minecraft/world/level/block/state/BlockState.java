// Stand-in of Minecraft's BlockState (Minecraft is not served here): a block as placed (no properties).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    public boolean is(Block b) { return block == b; }

    public boolean isAir() { return block == Blocks.AIR; }

    public FluidState getFluidState() { return new FluidState(block == Blocks.WATER || block == Blocks.LAVA); }

    @Override
    public String toString() { return block.toString(); }
}
