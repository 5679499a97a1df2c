// Stand-in of Minecraft's InventoryMenu (Minecraft is not served here): the player's open inventory view.
package net.minecraft.world.inventory;

public class InventoryMenu {
    private int stateId;

    public int getStateId() { return stateId; }

    /** Sends changed slots to the client; the stand-in's client reads the inventory directly. */
    public void broadcastChanges() { stateId++; }
}
