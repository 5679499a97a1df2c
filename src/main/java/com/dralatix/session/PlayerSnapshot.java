/*
 * Converts the player's main inventory and ender chest to NBT and back through AccessoriesCompat's
 * container helpers. The inventory list is wrapped in a compound under "Items", while the ender
 * chest stays a bare ListTag, so saveInventory must be paired with loadInventory and
 * saveEnderChest with loadEnderChest.
 */
package com.dralatix.session;

import com.dralatix.compat.AccessoriesCompat;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

/**
 * A project's own inventory and ender chest, saved as slot lists. Loading replaces what the
 * player holds; a null snapshot (a project's first visit) leaves both empty.
 */
public final class PlayerSnapshot {

    public static CompoundTag saveInventory(ServerPlayer player, HolderLookup.Provider prov) {
        CompoundTag tag = new CompoundTag();
        tag.put("Items", AccessoriesCompat.saveContainer(player.getInventory(), prov));
        return tag;
    }

    public static ListTag saveEnderChest(ServerPlayer player, HolderLookup.Provider prov) {
        return AccessoriesCompat.saveContainer(player.getEnderChestInventory(), prov);
    }

    public static void loadInventory(ServerPlayer player, CompoundTag tag, HolderLookup.Provider prov) {
        AccessoriesCompat.clearContainer(player.getInventory());
        // getList with TAG_COMPOUND gives an empty list when "Items" is missing or holds no
        // compounds, so the inventory then stays cleared.
        if (tag != null) AccessoriesCompat.loadContainer(player.getInventory(), tag.getList("Items", Tag.TAG_COMPOUND), prov);
    }

    public static void loadEnderChest(ServerPlayer player, ListTag list, HolderLookup.Provider prov) {
        AccessoriesCompat.clearContainer(player.getEnderChestInventory());
        if (list != null) AccessoriesCompat.loadContainer(player.getEnderChestInventory(), list, prov);
    }

    private PlayerSnapshot() {}
}
