/*
 * Saves, restores and clears a player's accessory slots through reflection alone, so nothing here
 * needs the Accessories mod at compile time. save, load and clear each get the player's container
 * map from containers() and reduce each entry to its inner Container with accessoriesOf(). They
 * then pass that Container to the public slot helpers, which write non-empty stacks as Slot/Item
 * compounds. The tag from save is keyed by String.valueOf of each map key, and load matches
 * entries by that same string. A failure inside any of the three is caught and logged at most once
 * per process, through the shared warned flag.
 */
package com.dralatix.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Optional, fully reflective integration with the Accessories slot mod.
 * Saves, restores and clears the player's accessory slots.
 *
 * Everything is resolved by name at runtime and fail-soft: if Accessories is
 * absent or its API differs, these methods do nothing (the base inventory
 * still works).
 */
public final class AccessoriesCompat {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Computed once at class initialization; when false, save, load and clear return at once, and
     * save returns an empty tag.
     */
    private static final boolean LOADED = safeLoaded();
    /**
     * Shared by save, load and clear, so only the first failure among all three is ever logged.
     */
    private static boolean warned = false;

    private AccessoriesCompat() {}

    /**
     * Any Throwable from the mod list lookup is treated as the mod being absent.
     */
    private static boolean safeLoaded() {
        try {
            return ModList.get().isLoaded("accessories");
        } catch (Throwable t) {
            return false;
        }
    }

    /** key -> serialized ListTag for every accessories container of the player. */
    public static CompoundTag save(ServerPlayer player, HolderLookup.Provider prov) {
        CompoundTag out = new CompoundTag();
        if (!LOADED) return out;
        try {
            Map<?, ?> containers = containers(player);
            if (containers == null) return out;
            // An entry whose inner Container can't be resolved is skipped and leaves no key in the
            // result.
            for (var e : containers.entrySet()) {
                Container c = accessoriesOf(e.getValue());
                if (c != null) out.put(String.valueOf(e.getKey()), saveContainer(c, prov));
            }
        } catch (Throwable t) {
            warnOnce("save", t);
        }
        return out;
    }

    /** Clear all accessory slots then restore from tag (missing entries stay empty). */
    public static void load(ServerPlayer player, CompoundTag tag, HolderLookup.Provider prov) {
        if (!LOADED || tag == null) return;
        try {
            Map<?, ?> containers = containers(player);
            if (containers == null) return;
            for (var e : containers.entrySet()) {
                Container c = accessoriesOf(e.getValue());
                if (c == null) continue;
                // Each resolved container is emptied before restoring, so slots missing from the
                // tag end up empty instead of keeping their current items; a key missing from the
                // tag leaves that whole container empty.
                clearContainer(c);
                String key = String.valueOf(e.getKey());
                // getList with TAG_COMPOUND gives an empty list when the stored value is not a
                // list of compounds, and then nothing is restored.
                if (tag.contains(key)) loadContainer(c, tag.getList(key, Tag.TAG_COMPOUND), prov);
            }
        } catch (Throwable t) {
            warnOnce("load", t);
        }
    }

    /** Clear all accessory slots (no restore). */
    public static void clear(ServerPlayer player) {
        if (!LOADED) return;
        try {
            Map<?, ?> containers = containers(player);
            if (containers == null) return;
            for (Object v : containers.values()) {
                Container c = accessoriesOf(v);
                if (c != null) clearContainer(c);
            }
        } catch (Throwable t) {
            warnOnce("clear", t);
        }
    }

    /**
     * Calls the first public static one-argument method named get on the capability class with the
     * player; its result may be the capability itself or an Optional of it. Returns null when no
     * such method, no capability or no Map from getContainers is found; reflection errors
     * propagate to the caller's catch.
     */
    private static Map<?, ?> containers(ServerPlayer player) throws Exception {
        Class<?> cap = Class.forName("io.wispforest.accessories.api.AccessoriesCapability");
        Object instance = null;
        for (Method m : cap.getMethods()) {
            if (m.getName().equals("get") && m.getParameterCount() == 1
                    && Modifier.isStatic(m.getModifiers())) {
                instance = m.invoke(null, player);
                break;
            }
        }
        if (instance instanceof Optional<?> opt) instance = opt.orElse(null);
        if (instance == null) return null;
        Object containers = instance.getClass().getMethod("getContainers").invoke(instance);
        return containers instanceof Map<?, ?> map ? map : null;
    }

    /** The inner Container of an AccessoriesContainer, or null. */
    private static Container accessoriesOf(Object container) {
        if (container == null) return null;
        try {
            // Any error, including a missing getAccessories method, yields null, so the caller
            // just skips that entry.
            Object acc = container.getClass().getMethod("getAccessories").invoke(container);
            return acc instanceof Container c ? c : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Only non-empty stacks are written; an item in slot 3 becomes {Slot:3b, Item:{...}}. The
     * index is narrowed to a byte, which loadContainer reads back as unsigned.
     */
    public static ListTag saveContainer(Container c, HolderLookup.Provider prov) {
        ListTag list = new ListTag();
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (!s.isEmpty()) {
                CompoundTag e = new CompoundTag();
                e.putByte("Slot", (byte) i);
                e.put("Item", s.save(prov));
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Overwrites every slot with ItemStack.EMPTY; load calls it before restoring and clear calls
     * it on its own.
     */
    public static void clearContainer(Container c) {
        for (int i = 0; i < c.getContainerSize(); i++) c.setItem(i, ItemStack.EMPTY);
    }

    public static void loadContainer(Container c, ListTag list, HolderLookup.Provider prov) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            // Masking with 0xFF reads the byte as unsigned, so slot 200, saved as byte -56, comes
            // back as 200.
            int slot = e.getByte("Slot") & 0xFF;
            // Entries that point past the container's current size or lack an Item are dropped
            // without notice.
            if (slot < 0 || slot >= c.getContainerSize() || !e.contains("Item")) continue;
            // A stack that fails to parse leaves its slot unchanged, which after load's clear
            // means empty.
            ItemStack.parse(prov, e.get("Item")).ifPresent(st -> c.setItem(slot, st));
        }
    }

    /**
     * Logs only the operation name and the cause's toString, with no stack trace.
     */
    private static void warnOnce(String where, Throwable t) {
        if (!warned) {
            warned = true;
            LOG.warn("[plan] Accessories integration inactive during {} (API mismatch). "
                    + "Base inventory still works. Cause: {}", where, t.toString());
        }
    }
}
