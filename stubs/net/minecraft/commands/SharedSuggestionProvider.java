// Stand-in of Minecraft's SharedSuggestionProvider (Minecraft is not served here): suggests the texts that start with what was typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> texts, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        // Unlike Minecraft, ignores matches after underscores.
        for (String t : texts) if (t.toLowerCase().startsWith(typed)) builder.suggest(t);
        return builder.buildFuture();
    }
}
