package com.dralatix.settings;

import com.dralatix.PlanConfig;
import com.dralatix.dimension.DimType;
import com.dralatix.session.PlanSavedData;
import com.dralatix.session.Project;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Resolves the "effective" value of every setting, with the highest-priority scope winning:
 *
 * <pre>project setting → owner's player setting → global config</pre>
 *
 * <p>Only the owner's player settings and the project's own settings contribute to the
 * effective values; other players' player-level overrides never apply to a project.
 */
public final class EffectiveSettings {
    /**
     * Commands that can be gated by the allowed-commands setting
     */
    public static final String[] GATED_COMMANDS = {
            "fill", "locate", "clear", "gamemode", "time", "weather", "invite"
    };
    /**
     * This omits "invite", which is gateable, so by default guests cannot invite unless the
     * setting lists it.
     */
    private static final String DEFAULT_ALLOWED = "fill,locate,clear,gamemode,time,weather";

    private EffectiveSettings() { }

    /** Resolves the project a loaded dimension belongs to, or null if it has none. */
    public static Project projectFor(MinecraftServer server, ResourceKey<Level> dim) {
        // A null server or dimension resolves to no project.
        if (server == null || dim == null) return null;
        // Only the path is used for the slot lookup; the namespace is ignored.
        String path = dim.location().getPath();
        return PlanSavedData.get(server).projectInSlot(path);
    }

    public static boolean mobSpawning(MinecraftServer server, Project project, DimType type) {
        // A null project field means unset. The owner's player setting is keyed separately for
        // flat and regular types.
        if (project != null && project.mobSpawning != null) return project.mobSpawning;
        if (project != null) {
            CompoundTag ps = PlanSavedData.get(server).playerSettings(project.owner);
            String k = type == DimType.FLAT ? "FlatMobs" : "RegMobs";
            if (ps.contains(k)) return ps.getBoolean(k);
        }
        return type == DimType.FLAT ? PlanConfig.SUPERFLAT_MOB_SPAWNING.get() : PlanConfig.REGULAR_MOB_SPAWNING.get();
    }

    public static boolean dayNight(MinecraftServer server, Project project) {
        if (project != null && project.dayNightCycle != null) return project.dayNightCycle;
        if (project != null) {
            CompoundTag ps = PlanSavedData.get(server).playerSettings(project.owner);
            if (ps.contains("DayNight")) return ps.getBoolean("DayNight");
        }
        return PlanConfig.doDaylightCycle();
    }

    public static String difficulty(MinecraftServer server, Project project, DimType type) {
        if (project != null && project.difficulty != null) return project.difficulty;
        if (project != null) {
            CompoundTag ps = PlanSavedData.get(server).playerSettings(project.owner);
            String k = type == DimType.FLAT ? "FlatDifficulty" : "RegDifficulty";
            if (ps.contains(k)) return ps.getString(k);
        }
        return type == DimType.FLAT ? PlanConfig.SUPERFLAT_DEFAULT_DIFFICULTY.get() : PlanConfig.REGULAR_DEFAULT_DIFFICULTY.get();
    }

    /** The gamemode on entering: a guest gets the project's, else the owner's guest default; then the owner's default for the type, else the config's. */
    public static String gamemode(MinecraftServer server, Project project, boolean guest) {
        // Unlike the other resolvers, this one requires a non-null project. A guest with no guest
        // gamemode set falls through to the same type default as the owner.
        if (guest && project.whitelistGamemode != null) return project.whitelistGamemode;
        CompoundTag ps = PlanSavedData.get(server).playerSettings(project.owner);
        if (guest && ps.contains("WlGamemode")) return ps.getString("WlGamemode");
        String k = project.type == DimType.FLAT ? "FlatGamemode" : "RegGamemode";
        if (ps.contains(k)) return ps.getString(k);
        return project.type == DimType.FLAT ? PlanConfig.SUPERFLAT_DEFAULT_GAMEMODE.get() : PlanConfig.REGULAR_DEFAULT_GAMEMODE.get();
    }

    public static Set<String> allowedCommands(MinecraftServer server, Project project) {
        String raw = null;
        // An empty string counts as set and wins over the owner and config values, giving an empty
        // set.
        if (project != null && project.allowedCommands != null) raw = project.allowedCommands;
        if (raw == null && project != null) {
            CompoundTag ps = PlanSavedData.get(server).playerSettings(project.owner);
            if (ps.contains("AllowedCommands")) raw = ps.getString("AllowedCommands");
        }
        if (raw == null) raw = PlanConfig.ALLOWED_COMMANDS.get();
        Set<String> out = new LinkedHashSet<>();
        // Entries are trimmed, lowercased and deduplicated, and empty entries are dropped: "Fill,
        // locate,,TIME" gives {fill, locate, time}.
        for (String s : raw.split(",")) {
            String t = s.trim().toLowerCase();
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    /** Whether this player may run the command in this project. */
    public static boolean commandAllowed(MinecraftServer server, Project project, UUID player, String command) {
        // Outside any plan nothing is gated, and the owner is never gated. Guests are matched
        // case-insensitively.
        if (project == null) return true;
        if (project.owner.equals(player)) return true;
        return allowedCommands(server, project).contains(command.toLowerCase());
    }

    public static boolean worldEdit(MinecraftServer server, Project project, UUID player) {
        // The global config switch overrides everything, the owner included. Guests default to no
        // access.
        if (!PlanConfig.worldEditAllowed()) return false;
        if (project == null) return false;
        if (project.owner.equals(player)) return true;
        if (project.worldEditForWhitelist != null) return project.worldEditForWhitelist;
        CompoundTag ps = PlanSavedData.get(server).playerSettings(project.owner);
        if (ps.contains("WorldEdit")) return ps.getBoolean("WorldEdit");
        return false;
    }

    /** Default value of the allowed-commands setting. */
    public static String defaultAllowed() { return DEFAULT_ALLOWED; }
}
