// Stand-in of Minecraft's MutableComponent (Minecraft is not served here): a text part with a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) { this.text = text; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> update) {
        style = update.apply(style);
        return this;
    }

    /**
     * Unlike Minecraft, the formatting is dropped and the style stays unchanged, here and in the
     * varargs form.
     */
    public MutableComponent withStyle(ChatFormatting format) { return this; }

    public MutableComponent withStyle(ChatFormatting... formats) { return this; }

    @Override
    public String text() { return text; }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }
}
