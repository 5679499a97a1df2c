// Stand-in of Minecraft's Block (Minecraft is not served here): a block type, known by its id.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final ResourceLocation id;
    private final BlockState defaultState;

    public Block(ResourceLocation id) {
        this.id = id;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public ResourceLocation getId() { return id; }

    @Override
    public String toString() { return id.toString(); }
}
