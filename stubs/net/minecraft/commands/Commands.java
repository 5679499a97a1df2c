// Stand-in of Minecraft's Commands (Minecraft is not served here): the server's dispatcher, with the vanilla
// commands the mod forwards to.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.ClearInventoryCommands;
import net.minecraft.server.commands.FillCommand;
import net.minecraft.server.commands.GameModeCommand;
import net.minecraft.server.commands.LocateCommand;

import org.slf4j.LoggerFactory;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Registers only four vanilla commands and takes no arguments, unlike Minecraft, which
     * registers the full set for a given build context.
     */
    public Commands() {
        GameModeCommand.register(dispatcher);
        ClearInventoryCommands.register(dispatcher);
        FillCommand.register(dispatcher);
        LocateCommand.register(dispatcher);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line (with or without its slash); errors go to the source as failures. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(Commands.class).error("Command '{}' failed", command, e);
            // Sends fixed English text, where Minecraft sends a translatable failure message.
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}
