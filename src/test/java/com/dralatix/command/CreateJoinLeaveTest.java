package com.dralatix.command;

import com.dralatix.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dralatix.TestServer.assertSaw;

class CreateJoinLeaveTest {
    @TempDir Path world;

    @Test
    void createEntersAFlatProjectWithAnEmptyInventory() {
        TestServer s = new TestServer(world);
        s.run("join alice", "alice put inv.0 minecraft:diamond 3");
        assertSaw(s.run("alice /plan create superflat Castle", "alice inv"),
                "at plan:flat_0 0.5 0.0 0.5", "gamemode: creative", "Created and entered project \"Castle\".", "inventory: (empty)");
        assertSaw(s.run("alice /plan leave", "alice inv"), "gamemode: survival", "inventory: inv.0=3 minecraft:diamond");
    }
}
