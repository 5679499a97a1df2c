// Stand-in of Minecraft's /clear (Minecraft is not served here): clear [target] empties the inventory, permission 2.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

public final class ClearInventoryCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unlike Minecraft, no item filter or maximum count is accepted, and the target is one
        // player instead of a selector of several.
        dispatcher.register(Commands.literal("clear").requires(s -> s.hasPermission(2))
                .executes(c -> clear(c.getSource(), c.getSource().getPlayerOrException()))
                .then(Commands.argument("targets", EntityArgument.player())
                        .executes(c -> clear(c.getSource(), EntityArgument.getPlayer(c, "targets")))));
    }

    private static int clear(CommandSourceStack source, ServerPlayer player) throws CommandSyntaxException {
        Inventory inv = player.getInventory();
        int count = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) count += inv.getItem(i).isEmpty() ? 0 : inv.getItem(i).getCount();
        String name = player.getGameProfile().getName();
        if (count == 0) {
            source.sendFailure(Component.literal("No items were found on player " + name));
            return 0;
        }
        inv.clearContent();
        int removed = count;
        source.sendSuccess(() -> Component.literal("Removed " + removed + " item(s) from player " + name), true);
        return count;
    }

    private ClearInventoryCommands() {}
}
