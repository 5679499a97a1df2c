// Stand-in of Minecraft's Component (Minecraft is not served here): chat text with styled parts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    /** This part's own text. */
    String text();

    Style getStyle();

    List<Component> getSiblings();

    /** The whole text, parts in order. */
    default String getString() {
        StringBuilder sb = new StringBuilder(text());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }
}
