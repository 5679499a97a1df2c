/*
 * Holds one project's identity, owner, world type, collaborators, assigned slot paths, plot offset
 * and optional settings overrides, and converts itself to and from an NBT compound. Identity
 * fields are final; everything else is mutable and read directly by other classes.
 */
package com.dralatix.session;

import com.dralatix.dimension.DimType;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Plan metadata + world binding + collaborators. */
public class Project {

    public final UUID id;
    public final UUID owner;
    public final DimType type;
    public String name;

    /**
     * Owner is never added here; canAccess checks the owner separately.
     */
    public final Set<UUID> members = new HashSet<>(); // collaborators
    /**
     * Slot fields are indexed by PlanSavedData.projectInSlot, so changing them requires a touch
     * call there.
     */
    public String slot;   // main level slot path while open
    public String netherSlot; // paired nether slot path
    public String endSlot;    // paired end slot path
    /**
     * Epoch milliseconds at construction; load overwrites it, reading 0 when the tag lacks the
     * key.
     */
    public long lastUsed = System.currentTimeMillis();
    
    public int offsetX = 0;
    public int offsetZ = 0;

    // ---- per-project settings overrides (null = inherit) ----
    public Boolean dayNightCycle;
    /**
     * Boxed types let null mean no override; save writes a key only for non-null values, so
     * absence round-trips back to null.
     */
    public Boolean mobSpawning;
    public Boolean worldEditForWhitelist;
    public String difficulty;
    /** Gamemode granted to whitelisted (non-owner) players. */
    public String whitelistGamemode;
    /** Command allowlist mode, stored as a String. */
    public String allowedCommands;

    public Project(UUID id, UUID owner, DimType type, String name) {
        this.id = id;
        this.owner = owner;
        this.type = type;
        this.name = name;
    }

    public boolean canAccess(UUID player) {
        return owner.equals(player) || members.contains(player);
    }

    /**
     * Optional fields are omitted rather than written as empty, which load detects with contains.
     */
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("Id", id.toString());
        t.putString("Owner", owner.toString());
        t.putString("Type", type.name());
        t.putString("Name", name);
        t.putLong("LastUsed", lastUsed);
        t.putInt("OffX", offsetX);
        t.putInt("OffZ", offsetZ);
        if (slot != null) t.putString("Slot", slot);
        if (netherSlot != null) t.putString("NetherSlot", netherSlot);
        if (endSlot != null) t.putString("EndSlot", endSlot);
        ListTag mem = new ListTag();
        for (UUID m : members) mem.add(StringTag.valueOf(m.toString()));
        t.put("Members", mem);
        if (dayNightCycle != null) t.putBoolean("DayNight", dayNightCycle);
        if (mobSpawning != null) t.putBoolean("MobSpawning", mobSpawning);
        if (worldEditForWhitelist != null) t.putBoolean("WorldEdit", worldEditForWhitelist);
        if (difficulty != null) t.putString("Difficulty", difficulty);
        if (whitelistGamemode != null) t.putString("WlGamemode", whitelistGamemode);
        if (allowedCommands != null) t.putString("AllowedCmds", allowedCommands);
        return t;
    }

    /**
     * Throws IllegalArgumentException when Id, Owner or Type is missing or malformed, since an
     * empty string fails UUID.fromString and DimType.valueOf; PlanSavedData.load catches this and
     * skips the project.
     */
    public static Project load(CompoundTag t) {
        Project p = new Project(
                UUID.fromString(t.getString("Id")),
                UUID.fromString(t.getString("Owner")),
                DimType.valueOf(t.getString("Type")),
                t.getString("Name"));
        p.lastUsed = t.getLong("LastUsed");
        p.offsetX = t.getInt("OffX");
        p.offsetZ = t.getInt("OffZ");
        if (t.contains("Slot")) p.slot = t.getString("Slot");
        if (t.contains("NetherSlot")) p.netherSlot = t.getString("NetherSlot");
        if (t.contains("EndSlot")) p.endSlot = t.getString("EndSlot");
        ListTag mem = t.getList("Members", Tag.TAG_STRING);
        // A malformed member UUID is skipped alone, and the rest of the list still loads.
        for (int i = 0; i < mem.size(); i++) {
            try { p.members.add(UUID.fromString(mem.getString(i))); }
            catch (IllegalArgumentException ignored) { }
        }
        if (t.contains("DayNight")) p.dayNightCycle = t.getBoolean("DayNight");
        if (t.contains("MobSpawning")) p.mobSpawning = t.getBoolean("MobSpawning");
        if (t.contains("WorldEdit")) p.worldEditForWhitelist = t.getBoolean("WorldEdit");
        if (t.contains("Difficulty")) p.difficulty = t.getString("Difficulty");
        if (t.contains("WlGamemode")) p.whitelistGamemode = t.getString("WlGamemode");
        if (t.contains("AllowedCmds")) p.allowedCommands = t.getString("AllowedCmds");
        return p;
    }
}
