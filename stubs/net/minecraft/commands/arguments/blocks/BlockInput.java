// Stand-in of Minecraft's BlockInput (Minecraft is not served here): a parsed block state.
package net.minecraft.commands.arguments.blocks;

import net.minecraft.world.level.block.state.BlockState;

public record BlockInput(BlockState state) {
}
