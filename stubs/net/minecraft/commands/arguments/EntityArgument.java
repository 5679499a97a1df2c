// Stand-in of Minecraft's EntityArgument (Minecraft is not served here): one player, by name or @s.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() { return new EntityArgument(); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            return "@" + reader.readUnquotedString();
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Expected a player name");
        return name;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        // Minecraft resolves @p to the player nearest the source's position, not always the
        // source, and rejects @a or @e for this argument while parsing; here any other selector is
        // looked up as a player name.
        if (target.equals("@s") || target.equals("@p")) return source.getPlayerOrException();
        ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(target);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>();
        if (context.getSource() instanceof CommandSourceStack source)
            for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) names.add(p.getGameProfile().getName());
        return SharedSuggestionProvider.suggest(names, builder);
    }
}
