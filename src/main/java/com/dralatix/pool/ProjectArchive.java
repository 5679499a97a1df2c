package com.dralatix.pool;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * Packs an OFFLINE project's state (region/entities/poi/data) off its slot and into
 * {@code <world>/plan_archive/<uuid>/}, so the slot can be handed to another project and a
 * returning owner can have it back. Files are copied as they are, never decoded.
 */
public final class ProjectArchive {

    private static final Logger LOG = LogUtils.getLogger();

    /** Sub-folders of a dimension that hold the build. level.dat is deliberately excluded. */
    private static final String[] PARTS = {"region", "entities", "poi", "data"};

    private static Path worldRoot(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT);
    }

    private static Path slotDir(MinecraftServer server, String slotPath) {
        // Slot files live under <world>/dimensions/plan/<path>, the save layout for a
        // "plan:<path>" dimension.
        return worldRoot(server).resolve("dimensions").resolve("plan").resolve(slotPath);
    }

    private static Path archiveDir(MinecraftServer server, UUID projectId) {
        return worldRoot(server).resolve("plan_archive").resolve(projectId.toString());
    }

    /** A Nether or End slot's build is kept in a folder of its family inside the project's archive. */
    private static Path archiveDir(MinecraftServer server, UUID projectId, String slotPath) {
        Path dir = archiveDir(server, projectId);
        // For example, nether_3 archives into <archive>/nether and end_0 into <archive>/end. Flat
        // and normal slots use the archive root, so a project keeps at most one build per family.
        return slotPath.startsWith("nether_") || slotPath.startsWith("end_")
                ? dir.resolve(slotPath.substring(0, slotPath.indexOf('_'))) : dir;
    }

    /** True if the project's archive holds a build packed off its slot. */
    public static boolean hasBuild(MinecraftServer server, UUID projectId) {
        Path dir = archiveDir(server, projectId);
        // Only the archive root is checked, so archived nether or end builds alone do not count.
        for (String part : PARTS) if (Files.exists(dir.resolve(part))) return true;
        return false;
    }

    /**
     * Moves a slot's build into a verified copy, THEN deletes the source. The slot is never left
     * half-removed: if anything fails mid-way the source (and any partial copy) is kept and
     * {@code false} is returned, so a failed archive can never silently destroy a build.
     */
    public static synchronized boolean archive(MinecraftServer server, UUID projectId, String slotPath) {
        Path from = slotDir(server, slotPath);
        Path to = archiveDir(server, projectId, slotPath);
        try {
            // A slot with no folder counts as a successful archive.
            if (!Files.exists(from)) return true; // nothing built yet
            Files.createDirectories(to);
            // Marker flags an archive that has not finished yet.
            Path marker = to.resolve(".incomplete");
            // The marker holds the slot path. It stays in the archive whenever the copy or the
            // clearing fails.
            Files.writeString(marker, slotPath);
            for (String part : PARTS) {
                Path src = from.resolve(part);
                if (Files.exists(src)) {
                    Path dst = to.resolve(part);
                    deleteRecursively(dst); // no stale leftovers from an interrupted attempt
                    copyRecursively(src, dst);
                    // Any part that fails verification aborts the archive before anything in the
                    // slot is deleted.
                    if (!verify(src, dst)) throw new IOException("verification failed for " + part);
                }
            }
            // Copy complete and verified — NOW it is safe to clear the slot.
            for (String part : PARTS) deleteRecursively(from.resolve(part));
            // The marker is removed only after the slot parts have been cleared.
            Files.deleteIfExists(marker);
            return true;
        } catch (Throwable t) {
            // Throwable is caught so even errors end in false. The partial copy and the marker
            // stay in the archive.
            LOG.error("[plan] Failed archiving project {} from slot {} - slot left untouched. {}",
                    projectId, slotPath, t.toString());
            return false; // DO NOT clear the slot: the copy is not trustworthy
        }
    }

    /** Copies an archived build back into a slot. */
    public static synchronized boolean restore(MinecraftServer server, UUID projectId, String slotPath) {
        Path from = archiveDir(server, projectId, slotPath);
        Path to = slotDir(server, slotPath);
        try {
            // The archive is kept after restoring, so later restores copy the same files again.
            if (!Files.exists(from)) return true; // fresh project: empty slot is correct
            Files.createDirectories(to);
            // Every part is deleted in the slot, even one the archive lacks, so the slot ends with
            // exactly the archived parts.
            for (String part : PARTS) {
                Path src = from.resolve(part);
                Path dst = to.resolve(part);
                // Always replace the destination so nothing stale is left behind.
                // Copying over the destination also makes a retry after a partial restore safe.
                deleteRecursively(dst);
                if (Files.exists(src)) copyRecursively(src, dst);
            }
            return true;
        } catch (Throwable t) {
            LOG.error("[plan] Failed restoring project {} into slot {}: {}", projectId, slotPath, t.toString());
            return false;
        }
    }

    /** Removes a project's slot build and archive entirely. */
    public static synchronized void purge(MinecraftServer server, UUID projectId, String slotPath) {
        try {
            if (slotPath != null) {
                for (String part : PARTS) deleteRecursively(slotDir(server, slotPath).resolve(part));
            }
            // This removes the whole archive, nether and end subfolders included. Later purges of
            // the sub slots only find it gone.
            deleteRecursively(archiveDir(server, projectId));
        } catch (Throwable t) {
            LOG.warn("[plan] Failed purging project {}: {}", projectId, t.toString());
        }
    }

    private static void copyRecursively(Path src, Path dst) throws IOException {
        try (Stream<Path> walk = Files.walk(src)) {
            // The walk is collected to a list before any copying starts.
            for (Path p : walk.toList()) {
                // The relative path is resolved as a string, so src and dst need not share a file
                // system provider.
                Path target = dst.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Checks that everything copied landed with the right size before anything is deleted. */
    private static boolean verify(Path src, Path dst) throws IOException {
        try (Stream<Path> walk = Files.walk(src)) {
            for (Path p : walk.toList()) {
                if (Files.isDirectory(p)) continue;
                Path target = dst.resolve(src.relativize(p).toString());
                // Only existence and size are compared, not contents.
                if (!Files.exists(target) || Files.size(target) != Files.size(p)) return false;
            }
        }
        return true;
    }

    private static void deleteRecursively(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> walk = Files.walk(path)) {
            // Reverse order deletes children before their parent directories, because a longer
            // path sorts after its prefix.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(p);
            }
        }
    }

    private ProjectArchive() {}
}
