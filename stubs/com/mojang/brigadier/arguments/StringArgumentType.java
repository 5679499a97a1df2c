// Stand-in of Brigadier's StringArgumentType (Mojang's command library is not served here): word and greedy string arguments.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** One word: everything up to the next space (must not be empty). */
    public static StringArgumentType word() { return new StringArgumentType(false); }

    /** The rest of the input, spaces included (may be empty). */
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (greedy) {
            String text = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return text;
        }
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        if (reader.getCursor() == start)
            throw new CommandSyntaxException("Expected a word", reader.getString(), start);
        return reader.getString().substring(start, reader.getCursor());
    }
}
