// Stand-in of Minecraft's /fill (Minecraft is not served here): fill <from> <to> <block>
// [replace [filter]|destroy|keep|hollow|outline], at most 32768 blocks, permission 2.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FillCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var block = Commands.argument("block", BlockStateArgument.block(null)).executes(c -> fill(c, "replace", null));
        block.then(Commands.literal("replace").executes(c -> fill(c, "replace", null))
                .then(Commands.argument("filter", BlockStateArgument.block(null))
                        .executes(c -> fill(c, "replace", BlockStateArgument.getBlock(c, "filter").state()))));
        for (String mode : new String[] {"destroy", "keep", "hollow", "outline"})
            block.then(Commands.literal(mode).executes(c -> fill(c, mode, null)));
        dispatcher.register(Commands.literal("fill").requires(s -> s.hasPermission(2))
                .then(Commands.argument("from", BlockPosArgument.blockPos())
                        .then(Commands.argument("to", BlockPosArgument.blockPos()).then(block))));
    }

    private static int fill(CommandContext<CommandSourceStack> c, String mode, BlockState filter) {
        BlockPos a = BlockPosArgument.getBlockPos(c, "from");
        BlockPos b = BlockPosArgument.getBlockPos(c, "to");
        // Only the state is used; Minecraft also applies any block entity data given with the
        // block argument.
        BlockState state = BlockStateArgument.getBlock(c, "block").state();
        int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
        int x1 = Math.max(a.getX(), b.getX()), y1 = Math.max(a.getY(), b.getY()), z1 = Math.max(a.getZ(), b.getZ());
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (volume > 32768) {
            c.getSource().sendFailure(Component.literal("Too many blocks in the specified area (maximum 32768, specified " + volume + ")"));
            return 0;
        }
        ServerLevel level = c.getSource().getLevel();
        int count = 0;
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            boolean edge = x == x0 || x == x1 || y == y0 || y == y1 || z == z0 || z == z1;
            BlockState current = level.getBlockState(pos);
            Predicate<BlockState> skip = switch (mode) {
                case "keep" -> s -> !s.isAir();
                case "outline" -> s -> !edge;
                // Destroy falls into this default case and places blocks as replace does;
                // Minecraft breaks the old blocks first and drops them as items.
                default -> s -> filter != null && s != filter;
            };
            if (skip.test(current)) continue;
            BlockState put = mode.equals("hollow") && !edge ? Blocks.AIR.defaultBlockState() : state;
            if (current != put && level.setBlock(pos, put, 2)) count++;
        }
        if (count == 0) {
            c.getSource().sendFailure(Component.literal("No blocks were filled"));
            return 0;
        }
        int filled = count;
        c.getSource().sendSuccess(() -> Component.literal("Successfully filled " + filled + " block(s)"), true);
        return count;
    }

    private FillCommand() {}
}
