// Stand-in of Minecraft's StringTag (Minecraft is not served here): an immutable string value.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    private static final long serialVersionUID = 1L;
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "Null string not allowed");
    }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public StringTag copy() { return this; }
    @Override public String getAsString() { return value; }

    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return quote(value); }

    static String quote(String s) {
        // Minecraft quotes with single quotes when the first quote in the text is a double quote;
        // this stub always uses double quotes.
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }
}
