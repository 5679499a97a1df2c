// Stand-in of Minecraft's BlockPosArgument (Minecraft is not served here): x y z, each a number or ~relative.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

    /** Three coordinates; a relative one is an offset from the source's position. */
    public record Coordinates(double[] value, boolean[] relative) {
        public BlockPos getBlockPos(CommandSourceStack source) {
            Vec3 at = source.getPosition();
            double[] base = {at.x, at.y, at.z};
            double[] v = new double[3];
            for (int i = 0; i < 3; i++) v[i] = relative[i] ? base[i] + value[i] : value[i];
            return BlockPos.containing(v[0], v[1], v[2]);
        }
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                relative[i] = true;
                // Minecraft also reads ^ local coordinates and takes a decimal after ~, such as
                // ~0.5; here ^ is not read and the ~ offset must be a whole number.
                if (reader.canRead() && reader.peek() != ' ') value[i] = reader.readInt();
            } else {
                value[i] = reader.readInt();
            }
        }
        return new Coordinates(value, relative);
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }
}
