/*
 * Pairs each selectable creative dimension choice with its level key and accepts two spellings for
 * each choice.
 */
package com.dralatix.dimension;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Types de dimensions créatives disponibles. */
public enum DimType {
    FLAT("superflat", PlanDimensions.CREATIVE_FLAT),
    NORMAL("regular", PlanDimensions.CREATIVE_NORMAL);

    private final String arg;
    private final ResourceKey<Level> level;

    DimType(String arg, ResourceKey<Level> level) {
        this.arg = arg;
        this.level = level;
    }

    public String arg() { return arg; }

    public ResourceKey<Level> level() { return level; }

    /**
     * Matching ignores case, so "Flat" and "SUPERFLAT" both give FLAT; null or unknown text gives
     * null, which callers must handle.
     */
    public static DimType fromArg(String s) {
        if (s == null) return null;
        return switch (s.toLowerCase()) {
            case "superflat", "flat" -> FLAT;
            case "regular", "normal" -> NORMAL;
            default -> null;
        };
    }
}
