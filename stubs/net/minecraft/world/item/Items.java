// Stand-in of Minecraft's Items (Minecraft is not served here): the items the mod names.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = item("air");
    public static final Item FLINT_AND_STEEL = item("flint_and_steel");
    public static final Item FIRE_CHARGE = item("fire_charge");
    public static final Item WRITTEN_BOOK = item("written_book");

    private static Item item(String path) { return new Item(ResourceLocation.withDefaultNamespace(path)); }

    private Items() {}
}
