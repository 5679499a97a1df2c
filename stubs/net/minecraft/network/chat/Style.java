// Stand-in of Minecraft's Style (Minecraft is not served here): keeps the click action; colours are not shown.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);
    private final ClickEvent clickEvent;

    private Style(ClickEvent clickEvent) { this.clickEvent = clickEvent; }

    public ClickEvent getClickEvent() { return clickEvent; }

    public Style withClickEvent(ClickEvent event) { return new Style(event); }

    /**
     * These three ignore their argument; Minecraft's apply it.
     */
    public Style withColor(ChatFormatting color) { return this; }

    public Style withBold(Boolean bold) { return this; }

    public Style withHoverEvent(HoverEvent event) { return this; }
}
