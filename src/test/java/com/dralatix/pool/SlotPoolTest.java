/*
 * Tests the dimension slot pool. Projects occupy numbered slots, and when the pool is full an
 * offline project's build is archived under plan_archive and restored when its owner rejoins. The
 * pool helper sets the pool size through an operator's sign editor, and p looks a project up by
 * name in the server data. Direct calls to ProjectArchive check which slot files are moved,
 * replaced and removed, and a config-file test checks that idle levels are parked.
 */
package com.dralatix.pool;

import com.dralatix.TestServer;
import com.dralatix.session.Project;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dralatix.TestServer.assertSaw;
import static org.junit.jupiter.api.Assertions.*;

class SlotPoolTest {
    @TempDir Path world;

    /**
     * Returns the first project with this name, or throws NoSuchElementException when none
     * matches, which fails the test.
     */
    static Project p(TestServer s, String name) {
        return s.data().allProjects().stream().filter(p -> p.name.equals(name)).findFirst().orElseThrow();
    }

    /**
     * Starts a server and sets its dimension pool to size through the sign editor of an operator
     * named ops, who stays online but creates no project.
     */
    static TestServer pool(Path world, String size) {
        TestServer s = new TestServer(world);
        s.run("join ops", "op ops", "ops /plan settings set server dimensionPool", "ops sign " + size);
        return s;
    }

    /** Pool of 1: an offline build is archived for a new project, restored on rejoin (not over a busy slot); then slots are shared, each at its offset, and a shared slot is not evicted. */
    @Test
    void evictsArchivesRestoresAndShares() {
        TestServer s = pool(world, "1");
        // alice fills stone from 1 0 1 to 2 1 2 and goes offline, so flat_0 is held by an offline
        // project.
        s.run("join alice", "alice /plan create superflat A", "alice /plan fill 1 0 1 2 1 2 minecraft:stone",
                "alice /plan leave", "alice quit", "join bob");
        // With one slot, B arrives in flat_0 at offset zero and the stone is gone, so A was
        // evicted.
        assertSaw(s.run("bob /plan create superflat B", "block plan:flat_0 1 0 1"), "at plan:flat_0 0.5 0.0 0.5", "minecraft:air");
        // The evicted build is kept in the archive under A's id.
        assertTrue(Files.exists(world.resolve("plan_archive/" + p(s, "A").id + "/region")));
        // A cannot come back while bob is in the only slot.
        assertSaw(s.run("join alice", "alice /plan join A"), "[alice] failure: Could not join that project.");
        // Once bob is offline, A is restored into flat_0 with its stone.
        assertSaw(s.run("bob /plan leave", "bob quit", "alice /plan join A", "block plan:flat_0 1 0 1"),
                "Joined project \"A\"", "1 0 1: minecraft:stone");
        // B was evicted in turn to make room, so it holds no slot.
        assertNull(p(s, "B").slot);
        // bob rejoins B and carol creates C while alice is still in A, so from here the slot is
        // shared instead of evicting anyone.
        String joined = s.run("join bob", "bob /plan join B", "join carol", "carol /plan create superflat C");
        Project b = p(s, "B"), c = p(s, "C");
        // C shares flat_0 rather than evicting anything.
        assertEquals("flat_0", c.slot);
        // Each sharing project gets a non-zero offset, and B and C differ on Z.
        assertTrue(b.offsetX != 0 && c.offsetX != 0 && c.offsetZ != 0 && b.offsetZ != c.offsetZ);
        // bob arrives at his project's offset plus 0.5 on X and on Z; an X offset of 1000, for
        // example, gives 1000.5.
        assertSaw(joined, "[bob] at plan:flat_0 " + (b.offsetX + 0.5) + " 0.0 " + (b.offsetZ + 0.5));
        s.run("alice /plan leave", "alice quit", "bob /plan leave", "bob quit", "carol /plan leave", "carol quit");
        // With all three owners offline, D reuses flat_0 and A's stone at 1 0 1 is still there, so
        // the slot that had been shared was not archived.
        assertSaw(s.run("join dan", "dan /plan create superflat D", "block plan:flat_0 1 0 1"), "1 0 1: minecraft:stone");
    }

    /** Pool of 1: an evicted project's Nether build is archived with it and comes back in its next Nether slot. */
    @Test
    void subSlotBuildsMoveWithTheirProject() {
        TestServer s = pool(world, "1");
        // Reads the spot where alice places stone in her Nether sub-slot.
        String block = "block plan:nether_0 10 70 10";
        s.run("join alice", "alice /plan create superflat A", "alice portal minecraft:the_nether",
                "alice /plan fill 10 70 10 10 70 10 minecraft:stone", "alice /plan leave", "alice quit");
        // In the same single-slot pool, B gets nether_0 with no stone, so A's Nether build left
        // along with A.
        assertSaw(s.run("join bob", "bob /plan create superflat B", "bob portal minecraft:the_nether", block), "10 70 10: minecraft:air");
        // Rejoining A and taking the portal to the Nether brings the stone back.
        assertSaw(s.run("bob /plan leave", "bob quit", "join alice", "alice /plan join A", "alice portal minecraft:the_nether", block),
                "10 70 10: minecraft:stone");
    }

    /** The least recently used offline project is the one evicted. */
    @Test
    void evictsLeastRecentlyUsed() throws Exception {
        // With a pool of two, D and E each take a slot and their owners leave.
        TestServer s = pool(world, "2");
        s.run("join dan", "dan /plan create superflat D", "dan /plan leave",
                "join eve", "eve /plan create superflat E", "eve /plan leave");
        // The short sleep keeps D's later use from sharing a last-use time with E's.
        Thread.sleep(20);
        // Rejoining D leaves E as the least recently used project, so F takes E's slot.
        s.run("dan /plan join D", "dan /plan leave", "join fay", "fay /plan create superflat F");
        assertNull(p(s, "E").slot);
        assertNotNull(p(s, "D").slot);
    }

    /** archive moves the parts (not level.dat), restore replaces stale files, purge removes both. */
    @Test
    void archiveRestorePurge() throws Exception {
        TestServer s = new TestServer(world);
        Path slot = world.resolve("dimensions/plan/flat_5"), arc = world.resolve("plan_archive");
        UUID id = UUID.randomUUID();
        // Each fake slot file holds its own relative path as content, so later reads show where a
        // file came from.
        for (String f : new String[]{"region/r.0.0.mca", "entities/r.0.0.mca", "poi/r.0.0.mca", "data/raids.dat", "level.dat"}) {
            Files.createDirectories(slot.resolve(f).getParent());
            Files.writeString(slot.resolve(f), f);
        }
        // archive returns true and moves region, entities, poi and data into plan_archive/<id>,
        // while level.dat stays in the slot.
        assertTrue(ProjectArchive.archive(s.server, id, "flat_5"));
        assertFalse(Files.exists(slot.resolve("region")) || Files.exists(slot.resolve("data")));
        assertTrue(Files.exists(slot.resolve("level.dat")) && !Files.exists(arc.resolve(id + "/level.dat")));
        assertEquals("poi/r.0.0.mca", Files.readString(arc.resolve(id + "/poi/r.0.0.mca")));
        // No .incomplete marker remains once archiving has finished.
        assertFalse(Files.exists(arc.resolve(id + "/.incomplete")));
        // A stale file is planted in the slot, so restore must replace the folder rather than
        // merge into it.
        Files.createDirectories(slot.resolve("entities"));
        Files.writeString(slot.resolve("entities/stale.mca"), "x");
        assertTrue(ProjectArchive.restore(s.server, id, "flat_5"));
        assertEquals("region/r.0.0.mca", Files.readString(slot.resolve("region/r.0.0.mca")));
        assertTrue(Files.exists(slot.resolve("entities/r.0.0.mca")) && !Files.exists(slot.resolve("entities/stale.mca")));
        // purge removes both the slot's parts and the project's archive folder.
        ProjectArchive.purge(s.server, id, "flat_5");
        assertFalse(Files.exists(slot.resolve("region")) || Files.exists(arc.resolve(id.toString())));
        // Archiving again from another slot still returns true.
        assertTrue(ProjectArchive.archive(s.server, id, "flat_9"));
    }

    /** With parking on, idle slots leave the level map until a project needs them. */
    @Test
    void parksIdleSlots() throws Exception {
        // The config is written before the server starts, so the parking switch is in place at
        // start.
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/plan-server.toml"), "[general]\nparkIdleDimensions = true\n");
        TestServer s = new TestServer(world);
        // With parking on, no slot level is loaded until a project needs it.
        assertNull(s.level("plan:flat_0"));
        assertSaw(s.run("join gus", "gus /plan create superflat", "gus /plan debug"), "level live (ticking): true");
        assertNotNull(s.level("plan:flat_0"));
        assertNull(s.level("plan:flat_1"));
        s.run("gus /plan leave");
        // Once the last player leaves, flat_0 is removed from the level map again.
        assertNull(s.level("plan:flat_0"));
    }
}
