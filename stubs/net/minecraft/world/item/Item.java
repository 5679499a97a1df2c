// Stand-in of Minecraft's Item (Minecraft is not served here): an item type, equal by id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {
    private final ResourceLocation id;

    public Item(ResourceLocation id) { this.id = id; }

    @Override
    public boolean equals(Object o) { return o instanceof Item i && i.id.equals(id); }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return id.toString(); }
}
