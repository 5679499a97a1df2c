// Stand-in of Minecraft's /locate (Minecraft is not served here): parses the request and reports it; the
// worldgen search is not rebuilt. Permission 2.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;

public final class LocateCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var root = Commands.literal("locate").requires(s -> s.hasPermission(2));
        for (String kind : new String[] {"structure", "biome", "poi"}) {
            // All three kinds parse against the structure registry; Minecraft uses the biome and
            // point-of-interest registries for those kinds.
            root.then(Commands.literal(kind).then(Commands.argument("id", ResourceOrTagKeyArgument.resourceOrTagKey(Registries.STRUCTURE))
                    .executes(c -> {
                        c.getSource().sendFailure(Component.literal("Could not locate " + kind + " "
                                + StringArgumentType.getString(c, "id") + " in " + c.getSource().getLevel().dimension().location()
                                + ": the stand-in does not search worldgen"));
                        return 0;
                    })));
        }
        dispatcher.register(root);
    }

    private LocateCommand() {}
}
