// Stand-in of Minecraft's SignText (Minecraft is not served here): the four lines of a sign side.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

public final class SignText {
    private final Component[] lines;

    public SignText() {
        this(new Component[] {Component.literal(""), Component.literal(""), Component.literal(""), Component.literal("")});
    }

    private SignText(Component[] lines) { this.lines = lines; }

    public SignText setMessage(int line, Component text) {
        Component[] copy = lines.clone();
        copy[line] = text;
        return new SignText(copy);
    }

    public Component getMessage(int line, boolean filtered) { return lines[line]; }
}
