// Stand-in of Minecraft's SimpleContainer (Minecraft is not served here): a fixed number of slots, saved as a slot list.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        // Slots start as ItemStack.EMPTY, as in Minecraft.
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() { return items.length; }

    @Override
    public ItemStack getItem(int slot) { return items[slot]; }

    @Override
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }

    public ListTag createTag(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) continue;
            CompoundTag e = (CompoundTag) items[i].save(registries);
            e.putByte("Slot", (byte) i);
            list.add(e);
        }
        return list;
    }

    public void fromTag(ListTag list, HolderLookup.Provider registries) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            int slot = e.getByte("Slot") & 0xFF;
            if (slot < items.length) ItemStack.parse(registries, e).ifPresent(s -> items[slot] = s);
        }
    }
}
