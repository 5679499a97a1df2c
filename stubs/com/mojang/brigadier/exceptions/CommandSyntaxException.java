// Stand-in of Brigadier's CommandSyntaxException (Mojang's command library is not served here): a command parse/run error.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() { return message; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message;
        int at = Math.min(cursor, input.length());
        // Brigadier puts "..." before the ten-character excerpt when the cursor is past 10; this
        // stub does not.
        return message + " at position " + cursor + ": " + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
