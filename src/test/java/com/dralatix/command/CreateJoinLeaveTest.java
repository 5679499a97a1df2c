/*
 * Tests creating, joining and leaving projects through console lines on a TestServer, checking
 * where the player lands, which gamemode they get and which inventory they hold at each step.
 * Entering a project swaps the outside inventory, ender contents, position and gamemode for the
 * project's own, and leaving swaps them back. Each project keeps a separate inventory across later
 * joins. Server settings changed by an op also drive how create names projects, which types it
 * allows and how many projects one player may own.
 */
package com.dralatix.command;

import com.dralatix.TestServer;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dralatix.TestServer.assertNotSaw;
import static com.dralatix.TestServer.assertSaw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CreateJoinLeaveTest {
    @TempDir Path world;

    /** Create swaps to an empty project inventory; leave gives the outside back. */
    @Test
    void createEntersAFlatProjectAndLeaveRestoresTheOutside() {
        TestServer s = new TestServer(world);
        // Everything changed here (dimension, position, gamemode, inventory and ender slot) must
        // come back exactly on leave.
        s.run("join alice", "op alice", "alice /gamemode adventure", "alice teleport minecraft:the_nether 5 70 5",
                "alice put inv.0 minecraft:diamond 3", "alice put ender.0 minecraft:stone 2");
        // A new superflat project is entered at 0.5 0.0 0.5 in slot flat_0, in creative and with
        // an empty inventory.
        assertSaw(s.run("alice /plan create superflat Castle", "alice inv"),
                "at plan:flat_0 0.5 0.0 0.5", "gamemode: creative", "Created and entered project \"Castle\".", "inventory: (empty)");
        assertSaw(s.run("alice /plan leave", "alice inv"), "at minecraft:the_nether 5.0 70.0 5.0", "gamemode: adventure",
                "inventory: inv.0=3 minecraft:diamond, ender.0=2 minecraft:stone");
        // The second leave has no session to end.
        assertSaw(s.run("alice /plan leave"), "You are not in a plan project.");
    }

    /** Regular spawn on land, unnamed names, type words, type gamemode and the failures. */
    @Test
    void createNamesSpawnsAndFailures() {
        TestServer s = new TestServer(world);
        // regular.gamemode is set twice before erin creates, and the gamemode asserted next is
        // adventure.
        s.run("join dave", "op dave", "join erin", "dave /plan settings set server regular.gamemode",
                "dave /plan settings set server regular.gamemode");
        // With no name given, the project takes the type word as its name.
        assertSaw(s.run("erin /plan create regular"), "Created and entered project \"regular\".", "gamemode: adventure");
        BlockPos p = s.player("erin").blockPosition();
        assertTrue(p.getY() > s.level("plan:normal_0").getSeaLevel());
        // The block under the spawn point is neither air nor water, so the spawn lies on land
        // above sea level.
        assertNotSaw(s.run("block plan:normal_0 " + p.getX() + " " + (p.getY() - 1) + " " + p.getZ()), "air", "water");
        // normal and flat are accepted as type words; the asserted names show that taken names
        // move on to numbered "Blueprint N" names.
        assertSaw(s.run("erin /plan create normal", "erin /plan create flat", "erin /plan create superflat"),
                "\"Blueprint 1\"", "\"superflat\"", "\"Blueprint 2\"");
        assertSaw(s.run("erin /plan create cave"), "Unknown type 'cave'. Use superflat or regular.");
        s.run("join fay", "dave /plan settings set server superflat.allowed");
        assertSaw(s.run("fay /plan create superflat"), "superflat projects are disabled on this server.");
        // With the limit at 1, fay's first project already fills her quota.
        s.run("dave /plan settings set server maxProjects 1", "fay /plan create regular");
        assertSaw(s.run("fay /plan create regular Two"), "You've reached the project limit (1).");
        // The refused create must not have left a second project behind.
        assertEquals(1, s.data().owned(s.player("fay").getUUID()).size());
    }

    /** Every join form and its failures; each project keeps its own inventory; leave without a session record still gets out. */
    @Test
    void joinFormsKeepEachProjectsInventory() {
        TestServer s = new TestServer(world);
        s.run("join gus", "join hal");
        assertSaw(s.run("gus /plan join"), "No previous project.");
        // Joining the type word enters a project named "regular", and the dirt placed there must
        // not follow gus into the new Hut.
        assertSaw(s.run("gus /plan join regular", "gus put inv.0 minecraft:dirt", "gus /plan create superflat Hut", "gus inv"),
                "Joined project \"regular\".", "inventory: (empty)");
        // normal leads back to the same "regular" project, which still holds the dirt; the count
        // of 2 below shows that no third project was made.
        assertSaw(s.run("gus put inv.0 minecraft:sand", "gus /plan join normal", "gus inv"), "inv.0=1 minecraft:dirt");
        assertSaw(s.run("gus /plan join Hut", "gus inv"), "inv.0=1 minecraft:sand");
        // A bare join returns to the project left last.
        assertSaw(s.run("gus /plan leave", "gus /plan join"), "Returned to \"Hut\".");
        assertEquals(2, s.data().owned(s.player("gus").getUUID()).size());
        assertSaw(s.run("gus /plan join Nope", "hal /plan join gus's Hut"),
                "You have no project named \"Nope\".", "No project \"gus's Hut\" you can access.");
        // Removing the session record directly leaves gus inside a plan dimension with nothing to
        // restore, yet leave still sends him to the overworld.
        s.data().clearSession(s.player("gus").getUUID());
        assertSaw(s.run("gus /plan leave"), "Returned you to the overworld.", "at minecraft:overworld");
    }
}
