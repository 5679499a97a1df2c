package com.dralatix.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Optional, fully reflective integration with the Curios slot mod: what
 * {@link AccessoriesCompat} does for Accessories. Saves, restores and clears the
 * player's curio slots, each slot id as a slot list.
 *
 * Everything is resolved by name at runtime and fail-soft: if Curios is absent
 * or its API differs, these methods do nothing.
 */
public final class CuriosCompat {
    /**
     * Read once at class load; when false every public method returns at once, without touching
     * Curios classes.
     */
    private static final Logger LOG = LogUtils.getLogger();
    private static final boolean LOADED = safeLoaded();
    /**
     * Shared by save, load and clear, so only the first failure of any of them is logged.
     */
    private static boolean warned = false;

    private CuriosCompat() {}

    /**
     * Any failure while asking the mod list counts as Curios not loaded.
     */
    private static boolean safeLoaded() {
        try {
            return ModList.get().isLoaded("curios");
        } catch (Throwable t) {
            return false;
        }
    }

    /** slot id -> serialized ListTag for every curio stack handler of the player. */
    public static CompoundTag save(ServerPlayer player, HolderLookup.Provider prov) {
        // Never null: without Curios, or on failure, the caller gets an empty or partial tag.
        CompoundTag out = new CompoundTag();
        if (!LOADED) return out;
        try {
            // A failure midway keeps the slot ids already written in the returned tag.
            stacks(player).forEach((id, c) -> out.put(id, AccessoriesCompat.saveContainer(c, prov)));
        } catch (Throwable t) {
            warnOnce("save", t);
        }
        return out;
    }

    /** Clear all curio slots then restore from tag (missing entries stay empty). */
    public static void load(ServerPlayer player, CompoundTag tag, HolderLookup.Provider prov) {
        // A null tag leaves every slot as it is, while an empty tag clears them all.
        if (!LOADED || tag == null) return;
        try {
            for (var e : stacks(player).entrySet()) {
                // Cleared first so slot ids absent from the tag end empty rather than keeping what
                // the player wore.
                AccessoriesCompat.clearContainer(e.getValue());
                // An entry that is not a list of compounds reads as an empty list, so that slot
                // stays cleared.
                if (tag.contains(e.getKey())) AccessoriesCompat.loadContainer(e.getValue(), tag.getList(e.getKey(), Tag.TAG_COMPOUND), prov);
            }
        } catch (Throwable t) {
            // Slot ids handled before a failure stay cleared or restored; later ones are
            // untouched.
            warnOnce("load", t);
        }
    }

    /** Clear all curio slots (no restore). */
    public static void clear(ServerPlayer player) {
        if (!LOADED) return;
        try {
            stacks(player).values().forEach(AccessoriesCompat::clearContainer);
        } catch (Throwable t) {
            warnOnce("clear", t);
        }
    }

    /** CuriosApi.getCuriosInventory(player) -> getCurios(): slot id -> getStacks(), each seen as a Container. */
    private static Map<String, Container> stacks(ServerPlayer player) throws Exception {
        Map<String, Container> out = new LinkedHashMap<>();
        // Throws when Curios classes are missing; every caller catches it and logs once.
        Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
        Object inventory = null;
        // Takes the first public static one-argument overload; a parameter type that rejects a
        // ServerPlayer fails in invoke.
        for (Method m : api.getMethods()) {
            if (m.getName().equals("getCuriosInventory") && m.getParameterCount() == 1
                    && Modifier.isStatic(m.getModifiers())) {
                inventory = m.invoke(null, player);
                break;
            }
        }
        // Accepts either an Optional or the inventory itself; an empty Optional gives an empty
        // map.
        if (inventory instanceof Optional<?> opt) inventory = opt.orElse(null);
        if (inventory == null) return out;
        Object curios = inventory.getClass().getMethod("getCurios").invoke(inventory);
        if (!(curios instanceof Map<?, ?> map)) return out;
        for (var e : map.entrySet()) {
            Object handler = e.getValue().getClass().getMethod("getStacks").invoke(e.getValue());
            // Keys are turned into strings and kept in Curios' own map order.
            out.put(String.valueOf(e.getKey()), asContainer(handler));
        }
        return out;
    }

    /** A Curios stack handler (getSlots / getStackInSlot / setStackInSlot) as a Container. */
    private static Container asContainer(Object handler) throws NoSuchMethodException {
        // Resolved once, when wrapped, so a missing method fails here rather than on first slot
        // access.
        Method size = handler.getClass().getMethod("getSlots");
        Method get = handler.getClass().getMethod("getStackInSlot", int.class);
        Method set = handler.getClass().getMethod("setStackInSlot", int.class, ItemStack.class);
        return new Container() {
            @Override public int getContainerSize() { return (int) call(size); }
            @Override public ItemStack getItem(int slot) { return (ItemStack) call(get, slot); }
            @Override public void setItem(int slot, ItemStack stack) { call(set, slot, stack); }

            private Object call(Method m, Object... args) {
                try {
                    return m.invoke(handler, args);
                } catch (ReflectiveOperationException e) {
                    // Container methods cannot throw checked exceptions; the callers above catch
                    // this as a Throwable.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static void warnOnce(String where, Throwable t) {
        if (!warned) {
            warned = true;
            LOG.warn("[plan] Curios integration inactive during {} (API mismatch). "
                    + "Base inventory still works. Cause: {}", where, t.toString());
        }
    }
}
