// Stand-in of Minecraft's BlockStateArgument (Minecraft is not served here): a block id known to the registry.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class BlockStateArgument implements ArgumentType<BlockInput> {
    public static BlockStateArgument block(CommandBuildContext context) { return new BlockStateArgument(); }

    @Override
    public BlockInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        // Minecraft also reads [properties] and {nbt} after the id; here all text up to a space is
        // the id, and the default state is always used.
        String id = reader.getString().substring(start, reader.getCursor());
        ResourceLocation rl = ResourceLocation.parse(id);
        if (!BuiltInRegistries.BLOCK.containsKey(rl)) throw new CommandSyntaxException("Unknown block type '" + id + "'");
        return new BlockInput(BuiltInRegistries.BLOCK.get(rl).defaultBlockState());
    }

    public static BlockInput getBlock(CommandContext<?> context, String name) {
        return context.getArgument(name, BlockInput.class);
    }
}
