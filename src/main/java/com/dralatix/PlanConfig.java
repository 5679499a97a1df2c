/*
 * Declares the server-side config as three sections: general, superflat and regular. A single
 * static block builds the spec once, when the class loads. It defines every entry and leaves its
 * value handles in the public static fields. The small static getters read the live value on each
 * call, so changes after a reload are seen by the next caller.
 */
package com.dralatix;

import com.dralatix.dimension.DimType;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class PlanConfig {

    /**
     * Built last in the static block, after every define, so all entries belong to it; Plan
     * registers it as a SERVER config.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue DISABLE_FOR_NON_OPS;
    public static final ModConfigSpec.IntValue MAX_PROJECTS;
    public static final ModConfigSpec.BooleanValue PLAYER_SETTINGS_ALLOWED;
    public static final ModConfigSpec.BooleanValue WORLD_SETTINGS_ALLOWED;
    public static final ModConfigSpec.BooleanValue WORLD_EDIT_ALLOWED;
    public static final ModConfigSpec.BooleanValue DO_DAYLIGHT_CYCLE;
    public static final ModConfigSpec.BooleanValue ALLOW_NETHER;
    public static final ModConfigSpec.BooleanValue ALLOW_END;
    /** How many build-world slots may be used at once. */
    public static final ModConfigSpec.IntValue DIMENSION_POOL;
    public static final ModConfigSpec.ConfigValue<String> ALLOWED_COMMANDS;
    /** Remove idle build worlds from the server's level list. */
    public static final ModConfigSpec.BooleanValue PARK_IDLE_DIMENSIONS;
    public static final ModConfigSpec.BooleanValue SUPERFLAT_RANDOM_SEED;
    /**
     * Raw seed text; how it becomes a numeric seed is decided by the code that reads it.
     */
    public static final ModConfigSpec.ConfigValue<String> SUPERFLAT_SEED;
    public static final ModConfigSpec.BooleanValue REGULAR_RANDOM_SEED;

    public static final ModConfigSpec.ConfigValue<String> REGULAR_SEED;
    public static final ModConfigSpec.ConfigValue<String> SUPERFLAT_PRESET;
    public static final ModConfigSpec.BooleanValue ALLOW_CUSTOM_SUPERFLAT;
    public static final ModConfigSpec.BooleanValue ALLOW_CUSTOM_SEEDS;
    //superflat
    public static final ModConfigSpec.BooleanValue SUPERFLAT_ALLOWED;
    public static final ModConfigSpec.BooleanValue SUPERFLAT_MOB_SPAWNING;
    public static final ModConfigSpec.BooleanValue SUPERFLAT_STRUCTURES;
    /**
     * Stored as an unchecked string; the allowed words appear only in the entry's comment, so
     * readers must handle any other text.
     */
    public static final ModConfigSpec.ConfigValue<String> SUPERFLAT_DEFAULT_GAMEMODE;
    public static final ModConfigSpec.ConfigValue<String> SUPERFLAT_DEFAULT_DIFFICULTY;
    //regular
    public static final ModConfigSpec.BooleanValue REGULAR_ALLOWED;
    public static final ModConfigSpec.BooleanValue REGULAR_MOB_SPAWNING;
    public static final ModConfigSpec.BooleanValue REGULAR_STRUCTURES;
    public static final ModConfigSpec.ConfigValue<String> REGULAR_DEFAULT_GAMEMODE;
    public static final ModConfigSpec.ConfigValue<String> REGULAR_DEFAULT_DIFFICULTY;

    static {
        // push and pop open and close a section, so the repeated keys such as allowed or seed stay
        // distinct, for example superflat.allowed against regular.allowed.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("general");
        DISABLE_FOR_NON_OPS = b.comment("Disable the /plan command for non-operators.")
                .define("disableForNonOperators", false);
        // The range check bounds this to 1..100_000 with a default of 10.
        MAX_PROJECTS = b.comment("Maximum projects a player may own at once.")
                .defineInRange("maxProjectsPerPlayer", 10, 1, 100_000);
        PLAYER_SETTINGS_ALLOWED = b.comment("Allow players to open /plan settings player.")
                .define("playerSettingsAllowed", true);
        WORLD_SETTINGS_ALLOWED = b.comment("Allow players to open /plan settings world.")
                .define("worldSettingsAllowed", true);
        WORLD_EDIT_ALLOWED = b.comment("Allow WorldEdit inside plan worlds without operator status.")
                .define("worldEditAllowed", false);
        DO_DAYLIGHT_CYCLE = b.comment("Whether time advances in plan dimensions by default.")
                .define("doDaylightCycle", true);
        ALLOW_NETHER = b.comment("Allow players to reach a Nether in plan worlds (portals won't light if off).")
                .define("allowNether", true);
        ALLOW_END = b.comment("Allow players to reach an End in plan worlds (portals won't light if off).")
                .define("allowEnd", true);
        // Default and upper bound are both 48, so a fresh config already uses the largest pool the
        // range permits.
        DIMENSION_POOL = b.comment("How many build-world slots may be used at once (capped by what the mod ships).")
                .defineInRange("dimensionPoolNumber", 48, 1, 48);
        // One comma-separated string, not a list entry; splitting it into command names is left to
        // the reader.
        ALLOWED_COMMANDS = b.comment("Commands guests (non-owners) may use inside a project.")
                .define("allowedCommands", "fill,locate,clear,gamemode,time,weather");
        PARK_IDLE_DIMENSIONS = b.comment("EXPERIMENTAL. Removes idle build worlds from the server's level list.",
                        "Leave this OFF: an idle world holds no chunks, so it already costs almost nothing to tick,",
                        "and removing it breaks chunk tracking for anyone who enters while it is parked.")
                .define("parkIdleDimensions", false);
        ALLOW_CUSTOM_SEEDS = b.comment("Let world owners choose their own seed (server-wide seeds still apply to generation).")
                .define("allowCustomSeeds", true);
        ALLOW_CUSTOM_SUPERFLAT = b.comment("Allow a custom superflat layer string instead of a preset.")
                .define("allowCustomSuperflatTypes", true);
        b.pop();

        b.push("superflat");
        SUPERFLAT_ALLOWED = b.define("allowed", true);
        SUPERFLAT_MOB_SPAWNING = b.define("mobSpawning", true);
        SUPERFLAT_STRUCTURES = b.define("spawnStructures", true);
        SUPERFLAT_DEFAULT_GAMEMODE = b.comment("survival | creative | spectator")
                .define("defaultGamemode", "creative");
        SUPERFLAT_DEFAULT_DIFFICULTY = b.comment("peaceful | easy | normal | hard")
                .define("defaultDifficulty", "easy");

        SUPERFLAT_RANDOM_SEED = b.comment("Use a random (scrambled) seed for superflat worlds.")
                .define("randomSeed", true);
        SUPERFLAT_SEED = b.comment("Seed used when randomSeed is false. Applies after a restart.")
                .define("seed", "");

        SUPERFLAT_PRESET = b.comment("classic | tunnelers | redstone | custom layer string. Applies after a restart.")
                .define("worldType", "classic");

        b.pop();

        b.push("regular");
        REGULAR_ALLOWED = b.define("allowed", true);
        REGULAR_MOB_SPAWNING = b.define("mobSpawning", true);
        REGULAR_STRUCTURES = b.define("spawnStructures", true);
        REGULAR_DEFAULT_GAMEMODE = b.comment("survival | creative | spectator")
                .define("defaultGamemode", "creative");
        REGULAR_DEFAULT_DIFFICULTY = b.comment("peaceful | easy | normal | hard")
                .define("defaultDifficulty", "easy");

        REGULAR_RANDOM_SEED = b.comment("Use a random (scrambled) seed for regular worlds.")
                .define("randomSeed", true);
        REGULAR_SEED = b.comment("Seed used when randomSeed is false. Applies after a restart.")
                .define("seed", "");
        b.pop();

        // Calling build is what freezes the defined entries; any define added after this line
        // would not be part of SPEC.
        SPEC = b.build();
    }

    /**
     * Each getter calls get() with no guard, so it depends on the server config having loaded.
     */
    public static boolean disableForNonOps() { return DISABLE_FOR_NON_OPS.get(); }
    public static int maxProjects() { return MAX_PROJECTS.get(); }
    public static boolean doDaylightCycle() { return DO_DAYLIGHT_CYCLE.get(); }
    public static boolean worldEditAllowed() { return WORLD_EDIT_ALLOWED.get(); }
    public static boolean allowNether() { return ALLOW_NETHER.get(); }
    public static boolean allowEnd() { return ALLOW_END.get(); }

    public static int dimensionPool() { return DIMENSION_POOL.get(); }
    public static boolean parkIdle() {
        // Unlike the other getters, any exception from get(), such as reading before the config
        // loads, yields false, so parking stays off.
        try { return PARK_IDLE_DIMENSIONS.get(); } catch (Exception e) { return false; }
    }


    /**
     * Only FLAT maps to the superflat section; every other DimType falls through to the regular
     * section's allowed flag.
     */
    public static boolean allowed(DimType type) {
        return type == DimType.FLAT ? SUPERFLAT_ALLOWED.get() : REGULAR_ALLOWED.get();
    }

    /**
     * Holder of static state only; the private constructor prevents instances.
     */
    private PlanConfig() {}
}
