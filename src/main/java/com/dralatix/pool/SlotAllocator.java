package com.dralatix.pool;

import com.mojang.logging.LogUtils;
import com.dralatix.PlanConfig;
import com.dralatix.dimension.DimType;
import com.dralatix.session.PlanSavedData;
import com.dralatix.session.PlanWorldState;
import com.dralatix.session.Project;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

import org.slf4j.Logger;

/**
 * Assigns slots (from {@link DimensionPool}) to projects, sharing the pool when projects
 * outnumber it.
 *
 * Rules:
 *  - A project keeps its slot while it can still be activated.
 *  - Evicting an OFFLINE occupant ARCHIVES its build to disk before the slot changes hands.
 *  - When no slot is free and nothing can be evicted, the project is SHARED onto a slot at a
 *    far offset — degraded but working, instead of locking anyone out.
 */
public final class SlotAllocator {

    private static final Logger LOG = LogUtils.getLogger();

    /** Spacing between projects sharing one slot. */
    private static final int OVERFLOW_STEP = 400_000;

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("plan", path));
    }

    /** Effective pooling cap: only the first N slots are used when the config is lower. */
    private static int cap(int poolSize) {
        // Clamped to between 1 and the pool size. With 48 slots, a config of 0 gives 1 and a
        // config of 100 gives 48.
        return Math.max(1, Math.min(poolSize, PlanConfig.dimensionPool()));
    }

    /**
     * Acquires a slot for joining, setting the project's offset when it has to share. May evict
     * (archiving) an offline occupant. Returns the now-activated slot level.
     */
    public static ServerLevel acquire(MinecraftServer server, PlanSavedData data, Project project) {
        // Already has a slot: reuse it (just (re)activate).
        if (project.slot != null) {
            // This is null when the slot is neither live nor parked. The project then loses the
            // slot and is reassigned.
            ServerLevel live = SlotManager.activate(server, key(project.slot));
            if (live != null) {
                project.lastUsed = System.currentTimeMillis();
                data.touch();
                return live;
            }
            // slot could not be activated: fall through to reassign
            project.slot = null;
        }

        List<ResourceKey<Level>> pool = DimensionPool.forType(project.type);
        int limit = cap(pool.size());

        // 1) A free slot within the cap?
        String chosen = null;
        // The lowest free index within the cap wins.
        for (int i = 0; i < limit; i++) {
            String path = pool.get(i).location().getPath();
            if (data.projectInSlot(path) == null) { chosen = path; break; }
        }

        // 2) No free slot in the cap: evict the least-recently-used OFFLINE build (archived first).
        if (chosen == null) {
            chosen = evictLeastRecentlyUsed(server, data, project.type, limit);
        }

        // 3) Still nothing: SHARE. Prefer a slot whose occupant has no players in it;
        //    otherwise land on slot 0. An archived build is restored only onto a slot of its own
        //    (restoring replaces the slot's files, the occupant's build), so it waits for one.
        boolean shared = chosen == null;
        if (shared) {
            // Returns null: a project with an archived build does not share and gets no slot this
            // time.
            if (ProjectArchive.hasBuild(server, project.id)) return null;
            String fallback = pool.get(0).location().getPath();
            // project.slot is null here, so the count covers only the others on the fallback slot.
            // With 1 there, share is 2 and the offset is (800000, 800000). With 2 there, share is
            // 3 and the offset is (1200000, -1200000).
            int share = 1;
            for (int i = 0; i < limit; i++) {
                String path = pool.get(i).location().getPath();
                Project occupant = data.projectInSlot(path);
                if (occupant != null && data.playersIn(occupant.id) == 0) {
                    fallback = path;
                    break;
                }
            }
            for (Project p : data.allProjects()) {
                if (fallback.equals(p.slot)) share++;
            }
            // The offset stays inside the full border, ±29,999,984, only while share is at most
            // 74.
            project.offsetX = OVERFLOW_STEP * share;
            // Z takes the sign of the share's parity, so consecutive sharers alternate sides.
            project.offsetZ = OVERFLOW_STEP * (share % 2 == 0 ? share : -share);
            chosen = fallback;
            LOG.info("[plan] Slot pool exhausted; project {} sharing slot {} at offset {},{}",
                    project.name, chosen, project.offsetX, project.offsetZ);
        }

        // Assign + restore its build (never onto a shared slot); if that fails, the project stays archived.
        SlotManager.activate(server, key(chosen));
        // A shared project skips the restore. If the restore fails, null is returned and
        // project.slot stays null.
        if (!shared && !ProjectArchive.restore(server, project.id, chosen)) return null;
        PlanWorldState.reset(key(chosen));
        project.slot = chosen;
        project.lastUsed = System.currentTimeMillis();
        data.touch();
        // The slot is activated a second time so the returned level reflects the assignment.
        return SlotManager.activate(server, key(chosen));
    }

    /** Evicts (archives) the oldest OFFLINE occupant of this type; returns the freed slot. */
    private static String evictLeastRecentlyUsed(MinecraftServer server, PlanSavedData data, DimType type, int limit) {
        Project oldest = null;
        for (Project p : data.allProjects()) {
            if (p.slot == null || p.type != type) continue;
            // Projects whose slot has any player are skipped.
            if (data.playersIn(p.id) > 0) continue; // never evict the online
            if (SlotManager.occupied(server, key(p.slot))) continue;
            // A slot shared by several projects is never evicted.
            if (data.allProjects().stream().filter(o -> p.slot.equals(o.slot)).count() > 1) continue; // a shared slot holds the others' builds too
            if (oldest == null || p.lastUsed < oldest.lastUsed) oldest = p;
        }
        if (oldest == null) return null;
        String freed = oldest.slot;

        // Archive BEFORE yielding the slot. If that fails, the slot keeps its owner and whoever
        // wants it falls back to sharing — the eviction is allowed to FAIL, never to lose data.
        SlotManager.deactivate(server, key(freed));
        // If the archive fails, the project keeps its slot and the caller falls back to sharing.
        if (!ProjectArchive.archive(server, oldest.id, freed)) {
            LOG.warn("[plan] Archive of project {} failed; not recycling its slot.", oldest.name);
            return null;
        }
        // Its sub slots are archived and released too; their builds come back in the ones it gets next.
        if (oldest.netherSlot != null) { SlotManager.deactivate(server, key(oldest.netherSlot)); if (ProjectArchive.archive(server, oldest.id, oldest.netherSlot)) oldest.netherSlot = null; }
        if (oldest.endSlot != null)    { SlotManager.deactivate(server, key(oldest.endSlot));    if (ProjectArchive.archive(server, oldest.id, oldest.endSlot)) oldest.endSlot = null; }
        // Offsets reset because an evicted project no longer shares a slot.
        oldest.slot = null;
        oldest.offsetX = 0;
        oldest.offsetZ = 0;
        data.touch();
        return freed;
    }

    /**
     * Returns (allocating on first request) the NETHER or END sub-dimension slot for a project.
     * Remembered on the project, so the same slot is returned each time. Returns null if every
     * reserved slot of that family is taken.
     */
    public static ServerLevel acquireSub(MinecraftServer server, PlanSavedData data, Project project, boolean nether) {
        String existing = nether ? project.netherSlot : project.endSlot;
        // A stored sub slot that cannot be activated falls through and is replaced by a new free
        // one.
        if (existing != null) {
            ServerLevel live = SlotManager.activate(server, key(existing));
            if (live != null) return live;
        }
        List<ResourceKey<Level>> pool = nether ? DimensionPool.NETHER : DimensionPool.END;
        for (ResourceKey<Level> k : pool) {
            String path = k.location().getPath();
            if (data.projectInSlot(path) == null) { // a free sub-slot
                // The archived sub build is restored before the slot is recorded. A failure leaves
                // the project without a sub slot.
                if (!ProjectArchive.restore(server, project.id, path)) return null;
                if (nether) project.netherSlot = path; else project.endSlot = path;
                data.touch();
                return SlotManager.activate(server, k);
            }
        }
        return null; // nether/end slots exhausted
    }

    /** Releases a slot when the project has no player left in its build dimension. */
    public static void release(MinecraftServer server, PlanSavedData data, Project project) {
        // A null project, or one with players counted in it, is left alone.
        if (project == null || data.playersIn(project.id) > 0) return;
        // Only the main slot's occupancy blocks release. Occupied sub slots are skipped by
        // deactivate itself.
        if (project.slot != null && SlotManager.occupied(server, key(project.slot))) return;
        // Park the build and its sub slots.
        if (project.slot != null) SlotManager.deactivate(server, key(project.slot));
        if (project.netherSlot != null) SlotManager.deactivate(server, key(project.netherSlot));
        if (project.endSlot != null) SlotManager.deactivate(server, key(project.endSlot));
        project.lastUsed = System.currentTimeMillis();
        data.touch();
    }

    /** Frees a project's slot AND deletes its build/archive (explicit project delete). */
    public static void purge(MinecraftServer server, PlanSavedData data, Project project) {
        if (project.slot != null) SlotManager.deactivate(server, key(project.slot));
        if (project.netherSlot != null) SlotManager.deactivate(server, key(project.netherSlot));
        if (project.endSlot != null) SlotManager.deactivate(server, key(project.endSlot));
        // With a null main slot only the archive folder is deleted.
        ProjectArchive.purge(server, project.id, project.slot);
        if (project.netherSlot != null) ProjectArchive.purge(server, project.id, project.netherSlot);
        if (project.endSlot != null) ProjectArchive.purge(server, project.id, project.endSlot);
        project.slot = null;
        project.netherSlot = null;
        project.endSlot = null;
        data.touch();
    }

    /**
     * Spawn position for a project in its slot. Flat projects spawn at the flat surface height
     * at the project's offset; every other type lands on generated land near that offset.
     */
    public static BlockPos spawnFor(ServerLevel level, Project project) {
        int x = project.offsetX;
        int z = project.offsetZ;
        if (project.type == DimType.FLAT) {
            // Flat spawns use the fixed FLAT_SURFACE_Y with no terrain lookup.
            return new BlockPos(x, FLAT_SURFACE_Y, z);
        }
        return findLandSpawn(level, x, z);
    }

    /** The y used for flat project spawns. */
    public static final int FLAT_SURFACE_Y = 0;

    private static final int SPAWN_STEP = 16;       // one chunk per sample
    private static final int SPAWN_RADIUS = 96;     // ring search out to 6 chunks

    /**
     * The nearest column with land over sea level within {@link #SPAWN_RADIUS} blocks of
     * (x, z), sampled from the generator ring by ring; if none is found, the highest column
     * seen is used, kept just above sea level.
     */
    public static BlockPos findLandSpawn(ServerLevel level, int x, int z) {
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        RandomState randomState = level.getChunkSource().randomState();
        int bestX = x, bestZ = z, bestHeight = Integer.MIN_VALUE;
        // Rings at r = 0, 16, … 96 give 1 + 8 + 16 + … + 48 = 169 samples.
        for (int r = 0; r <= SPAWN_RADIUS; r += SPAWN_STEP) {
            for (int dx = -r; dx <= r; dx += SPAWN_STEP) {
                for (int dz = -r; dz <= r; dz += SPAWN_STEP) {
                    // Only the ring's OUTER square: interior columns were already sampled.
                    if (r != 0 && Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int cx = x + dx, cz = z + dz;
                    int h;
                    try {
                        h = generator.getBaseHeight(cx, cz,
                                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                level, randomState);
                    } catch (Throwable t) {
                        // A generator failure counts as land, so the search stops at that column.
                        h = level.getSeaLevel() + 1; // generator can't answer: treat as land
                    }
                    // The first land column wins. Rings run nearest first by Chebyshev distance,
                    // then dx ascending, then dz.
                    if (h > level.getSeaLevel()) return surfaceAt(level, cx, cz);
                    if (h > bestHeight) { bestHeight = h; bestX = cx; bestZ = cz; }
                }
            }
        }
        // No land in range: settle at the best column above sea level.
        return surfaceAt(level, bestX, bestZ);
    }

    /**
     * The surface position at a column: loads its chunk first so the heightmap is real, then
     * keeps the result above sea level.
     */
    private static BlockPos surfaceAt(ServerLevel level, int x, int z) {
        // Block to chunk coordinates by arithmetic shift: x = -1 gives chunk -1, x = 17 gives
        // chunk 1.
        level.getChunk(x >> 4, z >> 4);
        int y = level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // The spawn y is never below sea level + 1.
        return new BlockPos(x, Math.max(y, level.getSeaLevel() + 1), z);
    }

    private SlotAllocator() {}
}
