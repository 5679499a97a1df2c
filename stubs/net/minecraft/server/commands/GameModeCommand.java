// Stand-in of Minecraft's /gamemode (Minecraft is not served here): gamemode <mode> [target], permission 2.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public final class GameModeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("gamemode").requires(s -> s.hasPermission(2));
        for (GameType mode : GameType.values()) {
            // The target is a single player here, where Minecraft's /gamemode takes a selector for
            // several players, and the stub sends plain text instead of Minecraft's translated
            // messages.
            root.then(Commands.literal(mode.getName())
                    .executes(c -> set(c.getSource(), c.getSource().getPlayerOrException(), mode))
                    .then(Commands.argument("target", EntityArgument.player())
                            .executes(c -> set(c.getSource(), EntityArgument.getPlayer(c, "target"), mode))));
        }
        dispatcher.register(root);
    }

    private static int set(CommandSourceStack source, ServerPlayer player, GameType mode) throws CommandSyntaxException {
        if (!player.setGameMode(mode)) return 0;
        source.sendSuccess(() -> Component.literal("Set " + player.getGameProfile().getName() + "'s game mode to " + mode.getName()), true);
        return 1;
    }

    private GameModeCommand() {}
}
