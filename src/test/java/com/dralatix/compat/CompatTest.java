package com.dralatix.compat;

import com.dralatix.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dralatix.TestServer.assertSaw;

class CompatTest {
    @TempDir Path world;

    /** Accessory and curio slots are kept per project, apart from the outside ones, and survive a restart. */
    @Test
    void accessoriesAndCuriosFollowTheProject() {
        TestServer s = new TestServer(world);
        // Outside items go in both accessory and curio slots before entering.
        s.run("join alice", "alice put accessories.ring.0 minecraft:gold_ingot", "alice put curios.charm.0 minecraft:emerald");
        assertSaw(s.run("alice /plan create superflat", "alice inv"), "inventory: (empty)");
        s.run("alice put accessories.ring.0 minecraft:stick", "alice put curios.charm.0 minecraft:apple");
        // The project items must survive a restart, and the login resumes inside the project.
        s = s.restart();
        s.run("join alice");
        assertSaw(s.run("alice /plan leave", "alice inv"), "inventory: accessories.ring.0=1 minecraft:gold_ingot, curios.charm.0=1 minecraft:emerald");
        assertSaw(s.run("alice /plan join", "alice inv"), "inventory: accessories.ring.0=1 minecraft:stick, curios.charm.0=1 minecraft:apple");
    }

    /** A quest completed in a plan dimension is reset; elsewhere it stays completed. */
    @Test
    void questsResetInPlanDimensions() {
        TestServer s = new TestServer(world);
        // q0 is done outside and stays; q1 is done inside and reset.
        assertSaw(s.run("join bob", "bob quest q0", "bob /plan create superflat", "bob quest q1"),
                "quest q0: completed", "quest q1: not completed");
    }
}
