/*
 * Keeps the server-wide registry of projects and per-player session state as one SavedData held in
 * the overworld's data storage, fetched through get so callers share the cached instance. Project
 * queries scan the projects map, while projectInSlot answers from a lazily built slot-path index
 * that touch discards. Each create, set, clear and remove method that changes a persisted map
 * calls setDirty or touch so the game writes the data back. save flattens each persisted map into
 * a named compound keyed by UUID strings, and load rebuilds them, skipping entries that fail to
 * parse.
 */
package com.dralatix.session;

import com.dralatix.PlanConfig;
import com.dralatix.dimension.DimType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent plan registry stored with the overworld.
 * - All projects (across all players)
 * - Which project each session-player is working on
 * - Each player's "outside" backup
 */
public class PlanSavedData extends SavedData {

    /**
     * Storage key under which computeIfAbsent caches and saves this data.
     */
    public static final String NAME = "plan_data";

    /**
     * Keyed by Project.id; createProject and load are the only places that insert.
     */
    private final Map<UUID, Project> projects = new HashMap<>();
    private final Map<UUID, UUID> session = new HashMap<>();                 // player -> projectId
    private final Map<UUID, CompoundTag> outside = new HashMap<>();         // player -> outside backup
    /**
     * Keys follow invKey's "player|projectId" format, which removeProject relies on when it strips
     * a deleted project's inventories by suffix.
     */
    private final Map<String, CompoundTag> projectInv = new HashMap<>();    // "player|projectId" -> creative inventory
    private final Map<UUID, UUID> lastProject = new HashMap<>(); // player -> last project
    private final Map<UUID, Set<UUID>> tempInvites = new HashMap<>();       // projectId -> invited players (not saved)
    private final Map<UUID, CompoundTag> playerSettings = new HashMap<>();  // player -> saved creative prefs

    /**
     * The Factory pairs the empty constructor for a fresh world with load for an existing file;
     * the null third argument means no data-fix type is applied when loading.
     */
    public static PlanSavedData get(MinecraftServer server) {
        var storage = server.overworld().getDataStorage();
        return storage.computeIfAbsent(new Factory<>(PlanSavedData::new, PlanSavedData::load, null), NAME);
    }

    // ---- projects ----
    public Project getProject(UUID id) { return projects.get(id); }
    public Collection<Project> allProjects() { return projects.values(); }

    /**
     * Linear scan over all projects; createProject compares this count against the configured cap.
     */
    public int countOwned(UUID owner) {
        int n = 0;
        for (Project p : projects.values()) if (p.owner.equals(owner)) n++;
        return n;
    }

    /** Projects a player can access (owned or member). */
    public List<Project> accessible(UUID player) {
        List<Project> out = new ArrayList<>();
        for (Project p : projects.values()) if (p.canAccess(player)) out.add(p);
        return out;
    }

    public List<Project> owned(UUID owner) {
        List<Project> out = new ArrayList<>();
        for (Project p : projects.values()) if (p.owner.equals(owner)) out.add(p);
        return out;
    }

    /**
     * Name match ignores case, so "Castle" and "castle" count as the same name; returns the first
     * match in HashMap order or null.
     */
    public Project findOwnedByName(UUID owner, String name) {
        for (Project p : projects.values())
            if (p.owner.equals(owner) && p.name.equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A player's main project of the given type. */
    public Project findMain(UUID owner, DimType type) {
        // prefer a project literally named after the type, else the first one of that type
        Project first = null;
        // HashMap iteration order is unspecified, so when no project carries the type's name,
        // which one counts as "first" is not stable.
        for (Project p : projects.values()) {
            if (p.owner.equals(owner) && p.type == type) {
                if (p.name.equalsIgnoreCase(type.arg())) return p;
                if (first == null) first = p;
            }
        }
        return first;
    }

    /**
     * Appends " 2", " 3" and so on until the owner has no project of that name, e.g. with "Castle"
     * and "Castle 2" taken it returns "Castle 3"; a free base is returned unchanged.
     */
    private String uniqueName(UUID owner, String base) {
        if (findOwnedByName(owner, base) == null) return base;
        int i = 2;
        while (true) {
            String c = base + " " + i;
            if (findOwnedByName(owner, c) == null) return c;
            i++;
        }
    }

    /** Create a new project of the given type. Returns null if cap reached. */
    public Project createProject(UUID owner, DimType type, String requestedName) {
        int cap = PlanConfig.maxProjects();
        // Checked before any naming work; a cap of zero or less makes every call return null.
        if (countOwned(owner) >= cap) return null;

        String name;
        // Blank input counts as unnamed, and explicit names are trimmed before being made unique.
        if (requestedName == null || requestedName.isBlank()) {
            // first world of a type takes the type's name, later ones get "Blueprint N"
            if (findMain(owner, type) == null) {
                name = uniqueName(owner, type.arg());
            } else {
                // Picks the lowest free number, e.g. with "Blueprint 1" and "Blueprint 3" owned
                // the new name is "Blueprint 2".
                int i = 1;
                while (findOwnedByName(owner, "Blueprint " + i) != null) i++;
                name = "Blueprint " + i;
            }
        } else {
            name = uniqueName(owner, requestedName.trim());
        }

        // New projects start with no slots, members or overrides; callers assign slots afterwards
        // and must call touch.
        Project p = new Project(UUID.randomUUID(), owner, type, name);
        projects.put(p.id, p);
        touch();
        return p;
    }

    public void removeProject(UUID id) {
        // Sessions and inventories referring to the removed id are dropped only when a project was
        // actually removed, so an unknown id leaves the data clean of changes and not dirty.
        if (projects.remove(id) != null) {
            session.entrySet().removeIf(e -> e.getValue().equals(id));
            projectInv.keySet().removeIf(k -> k.endsWith("|" + id));
            touch();
        }
    }

    // ---- slot index (cached lookup from slot path to project) ----
    private transient Map<String, Project> slotIndex = null;

    /** Which project (if any) currently lives on this slot path. */
    public Project projectInSlot(String slotPath) {
        // Built from slot, netherSlot and endSlot of every project; if two projects hold the same
        // path, the one visited last in iteration order wins.
        if (slotPath == null) return null;
        Map<String, Project> index = slotIndex;
        if (index == null) {
            index = new HashMap<>();
            for (Project p : projects.values()) {
                if (p.slot != null) index.put(p.slot, p);
                if (p.netherSlot != null) index.put(p.netherSlot, p);
                if (p.endSlot != null) index.put(p.endSlot, p);
            }
            // The index stays cached until touch sets the field back to null, so changes to slot
            // fields made without touch are not seen here.
            slotIndex = index;
        }
        return index.get(slotPath);
    }

    /** Call after mutating project fields (slot/offset/etc.) so the index rebuilds. */
    public void touch() {
        // Clearing the index here forces the next projectInSlot call to rebuild from current
        // project fields.
        slotIndex = null;
        setDirty();
    }

    // ---- session ----
    public boolean isInSession(UUID player) { return session.containsKey(player); }
    public UUID getSessionProjectId(UUID player) { return session.get(player); }
    public Project getSessionProject(UUID player) {
        UUID id = session.get(player);
        return id == null ? null : projects.get(id);
    }

    /**
     * Replaces any earlier session entry for the player; the project id is not checked against the
     * projects map.
     */
    public void setSession(UUID player, UUID projectId) {
        session.put(player, projectId);
        setDirty();
    }

    public void clearSession(UUID player) {
        if (session.remove(player) != null) setDirty();
    }

    /**
     * Counts session entries pointing at the project, so a player counts once however often
     * setSession is called.
     */
    public int playersIn(UUID projectId) {
        int n = 0;
        for (UUID pid : session.values()) if (pid.equals(projectId)) n++;
        return n;
    }

    // ---- outside backup ----
    public CompoundTag getOutside(UUID player) { return outside.get(player); }

    public void setOutside(UUID player, CompoundTag tag) {
        outside.put(player, tag);
        setDirty();
    }

    public void clearOutside(UUID player) {
        if (outside.remove(player) != null) setDirty();
    }

    // ---- per-project creative inventory (keyed by player|project) ----
    private static String invKey(UUID player, UUID projectId) { return player + "|" + projectId; }

    public CompoundTag getProjectInv(UUID player, UUID projectId) {
        return projectInv.get(invKey(player, projectId));
    }

    public void setProjectInv(UUID player, UUID projectId, CompoundTag tag) {
        projectInv.put(invKey(player, projectId), tag);
        setDirty();
    }

    // ---- temporary invites ----
    public boolean canAccess(Project p, UUID player) {
        if (p == null) return false;
        if (p.canAccess(player)) return true;
        Set<UUID> t = tempInvites.get(p.id);
        return t != null && t.contains(player);
    }

    public void addTempInvite(UUID projectId, UUID player) {
        tempInvites.computeIfAbsent(projectId, k -> new HashSet<>()).add(player);
    }

    public boolean clearTempInvite(UUID projectId, UUID player) {
        Set<UUID> t = tempInvites.get(projectId);
        return t != null && t.remove(player);
    }

    // ---- per-player saved prefs ----
    public CompoundTag playerSettings(UUID player) {
        // Creates and stores an empty tag on first call without marking the data dirty; edits to
        // the returned tag reach disk only when something else marks it dirty, such as
        // savePlayerSettings.
        return playerSettings.computeIfAbsent(player, k -> new CompoundTag());
    }

    public void savePlayerSettings(UUID player, CompoundTag tag) {
        playerSettings.put(player, tag);
        setDirty();
    }

    public UUID getLastProject(UUID player) {
        return lastProject.get(player);
    }

    public void setLastProject(UUID player, UUID projectId) {
        lastProject.put(player, projectId);
        setDirty();
    }

    // ---- NBT ----
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Project order in the list follows HashMap iteration and has no meaning on load.
        ListTag projs = new ListTag();
        for (Project p : projects.values()) projs.add(p.save());
        tag.put("Projects", projs);

        CompoundTag sess = new CompoundTag();
        // Both sides are written as UUID strings so load can parse them back with UUID.fromString.
        session.forEach((k, v) -> sess.putString(k.toString(), v.toString()));
        tag.put("Sessions", sess);

        CompoundTag out = new CompoundTag();
        outside.forEach((k, v) -> out.put(k.toString(), v));
        tag.put("Outside", out);

        CompoundTag inv = new CompoundTag();
        // The composite keys are written verbatim, so the "player|projectId" format is preserved
        // across restarts.
        projectInv.forEach(inv::put);
        tag.put("ProjectInv", inv);

        CompoundTag last = new CompoundTag();
        lastProject.forEach((k, v) -> last.putString(k.toString(), v.toString()));
        tag.put("LastProject", last);

        CompoundTag ps = new CompoundTag();
        playerSettings.forEach((k, v) -> ps.put(k.toString(), v));
        tag.put("PlayerSettings", ps);
        return tag;
    }

    /**
     * Missing sections read as an empty list or compound, so older or partial files load with
     * empty maps.
     */
    public static PlanSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        PlanSavedData data = new PlanSavedData();

        ListTag projs = tag.getList("Projects", Tag.TAG_COMPOUND);
        for (int i = 0; i < projs.size(); i++) {
            // A project tag that throws while loading is dropped silently, and its sessions,
            // inventories and last-project entries are still loaded.
            try {
                Project p = Project.load(projs.getCompound(i));
                data.projects.put(p.id, p);
            } catch (Exception ignored) { }
        }

        CompoundTag sess = tag.getCompound("Sessions");
        for (String k : sess.getAllKeys()) {
            // Either an invalid player key or an invalid project id skips just that entry.
            try { data.session.put(UUID.fromString(k), UUID.fromString(sess.getString(k))); }
            catch (IllegalArgumentException ignored) { }
        }

        CompoundTag out = tag.getCompound("Outside");
        for (String k : out.getAllKeys()) {
            try { data.outside.put(UUID.fromString(k), out.getCompound(k)); }
            catch (IllegalArgumentException ignored) { }
        }

        CompoundTag inv = tag.getCompound("ProjectInv");
        // Inventory keys are copied without parsing, so malformed keys are kept as they are.
        for (String k : inv.getAllKeys()) data.projectInv.put(k, inv.getCompound(k));

        CompoundTag last = tag.getCompound("LastProject");
        for (String k : last.getAllKeys()) {
            try { data.lastProject.put(UUID.fromString(k), UUID.fromString(last.getString(k))); }
            catch (IllegalArgumentException ignored) { }
        }

        CompoundTag ps = tag.getCompound("PlayerSettings");
        for (String k : ps.getAllKeys()) {
            try { data.playerSettings.put(UUID.fromString(k), ps.getCompound(k)); }
            catch (IllegalArgumentException ignored) { }
        }
        return data;
    }
}
