/*
 * Checks that per-project player state is kept apart and survives restarts. Each project has its
 * own inventory and ender chest, and the inventory from outside any project is held while the
 * player is inside one and given back on leave. The second test builds that state, restarts
 * through restart, and checks it from the players' side.
 */
package com.dralatix.session;

import com.dralatix.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dralatix.TestServer.assertSaw;

class PersistenceTest {
    @TempDir Path world;

    /** Each project keeps its own inventory and ender chest; leaving gives the outside ones back. */
    @Test
    void inventoriesFollowTheProject() {
        TestServer s = new TestServer(world);
        // Outside any project alice holds a diamond in inventory slot 0 and an emerald in ender
        // slot 0.
        s.run("join alice", "alice put inv.0 minecraft:diamond", "alice put ender.0 minecraft:emerald");
        assertSaw(s.run("alice /plan create superflat A", "alice inv"), "inventory: (empty)");
        s.run("alice put inv.1 minecraft:stone", "alice put ender.1 minecraft:glass");
        assertSaw(s.run("alice /plan create superflat B", "alice inv"), "inventory: (empty)");
        s.run("alice put inv.2 minecraft:dirt");
        // Back in A, she has A's stone and glass as she left them, without B's dirt.
        assertSaw(s.run("alice /plan join A", "alice inv"), "inventory: inv.1=1 minecraft:stone, ender.1=1 minecraft:glass");
        assertSaw(s.run("alice /plan join B", "alice inv"), "inventory: inv.2=1 minecraft:dirt");
        assertSaw(s.run("alice /plan leave", "alice inv"), "inventory: inv.0=1 minecraft:diamond, ender.0=1 minecraft:emerald");
    }

    /** Projects, members, sessions, outside backups, project inventories, last project and player settings survive a restart. */
    @Test
    void stateSurvivesRestart() {
        TestServer s = new TestServer(world);
        // bob turns his player day/night default off before creating A, so A starts with the cycle
        // off.
        s.run("join bob", "join cat", "bob put inv.0 minecraft:diamond", "bob /plan settings set player dayNight",
                "bob /plan create superflat A", "bob /plan whitelist cat", "cat /plan join bob's A", "cat /plan leave",
                "bob put inv.0 minecraft:stone",
                "bob /plan create superflat B", "bob put inv.0 minecraft:dirt");
        // restart returns a new server on the same world folder, so s must be reassigned.
        s = s.restart();
        // bob was last in B, which took flat_1, so he rejoins there holding dirt; joining A then
        // brings back A's stone.
        assertSaw(s.run("join bob", "join cat", "bob inv", "bob /plan join A", "bob inv"),
                "[bob] joined in plan:flat_1", "inventory: inv.0=1 minecraft:dirt", "inventory: inv.0=1 minecraft:stone");
        // cat left A before the restart, yet /plan join with no name returns her to it, and she is
        // told the cycle is off, following bob's default.
        assertSaw(s.run("bob /plan leave", "bob inv", "cat /plan join"),
                "inventory: inv.0=1 minecraft:diamond", "[cat] Returned to \"A\"", "[cat] time: 6000 (day/night cycle off)");
    }
}
