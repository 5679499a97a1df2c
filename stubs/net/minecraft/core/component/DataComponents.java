// Stand-in of Minecraft's DataComponents (Minecraft is not served here): the item component the mod sets.
package net.minecraft.core.component;

import net.minecraft.world.item.component.WrittenBookContent;

public final class DataComponents {
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT =
            new DataComponentType<>("minecraft:written_book_content");

    private DataComponents() {}
}
