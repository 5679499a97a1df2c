// Stand-in of Minecraft's player Inventory (Minecraft is not served here): 36 slots and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public int selected;

    public Inventory() { super(36); }
}
