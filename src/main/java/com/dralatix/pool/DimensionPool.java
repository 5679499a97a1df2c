package com.dralatix.pool;

import com.dralatix.dimension.DimType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * The fixed set of build-dimension SLOTS.
 *
 * Every slot is one "plan:&lt;prefix&gt;&lt;n&gt;" dimension. Projects are ASSIGNED a slot
 * (see {@link SlotAllocator}); they do not own a permanent one, so the number of dimensions
 * is capped by the pool size no matter how many projects exist.
 *
 * Dimension ids within each family are the indices themselves ({@code flat_0}..).
 */
public final class DimensionPool {

    /**
     * Each count fixes which ids exist: prefix plus index, so 48 gives flat_0 to flat_47.
     */
    public static final int FLAT_SLOTS = 48;
    public static final int NORMAL_SLOTS = 48;
    public static final int NETHER_SLOTS = 16;
    public static final int END_SLOTS = 16;

    private static List<ResourceKey<Level>> build(String prefix, int count) {
        List<ResourceKey<Level>> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            out.add(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("plan", prefix + i)));
        }
        // The returned list is immutable, so callers cannot add or remove slots.
        return List.copyOf(out);
    }

    /** Slots for flat and normal build projects. */
    public static final List<ResourceKey<Level>> FLAT = build("flat_", FLAT_SLOTS);
    public static final List<ResourceKey<Level>> NORMAL = build("normal_", NORMAL_SLOTS);
    /** Slots reserved as NETHER annexes of build projects (only used per-project). */
    public static final List<ResourceKey<Level>> NETHER = build("nether_", NETHER_SLOTS);
    /** Slots reserved as END annexes of build projects (only used per-project). */
    public static final List<ResourceKey<Level>> END = build("end_", END_SLOTS);

    private static final List<ResourceKey<Level>> ALL;
    private static final Set<ResourceKey<Level>> ALL_SET;
    static {
        // ALL keeps the family order flat, normal, nether, end. parkAll walks slots in this order.
        List<ResourceKey<Level>> out = new ArrayList<>(FLAT_SLOTS + NORMAL_SLOTS + NETHER_SLOTS + END_SLOTS);
        out.addAll(FLAT);
        out.addAll(NORMAL);
        out.addAll(NETHER);
        out.addAll(END);
        ALL = List.copyOf(out);
        // The prefixes differ, so there are no duplicate keys; Set.copyOf would throw on
        // duplicates.
        ALL_SET = Set.copyOf(ALL);
    }

    public static List<ResourceKey<Level>> all() {
        return ALL;
    }

    /** The slot pool for a world type. */
    public static List<ResourceKey<Level>> forType(DimType type) {
        // Every type other than FLAT maps to the NORMAL slots. Nether and end slots are handed out
        // only through SlotAllocator.acquireSub.
        return type == DimType.FLAT ? FLAT : NORMAL;
    }

    /** True if this dimension is one of the pool's slots. */
    public static boolean isSlot(ResourceKey<Level> key) {
        // The null check matters because an immutable Set.copyOf set throws on contains(null).
        return key != null && ALL_SET.contains(key);
    }

    private DimensionPool() {}
}
