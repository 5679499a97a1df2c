/*
 * Tests the in-project world commands (fill, locate, time, weather, clear, gamemode, relocate and
 * debug) through console lines on a TestServer. Outside a project they are refused. Inside, the
 * owner and also a non-op guest may run them, and time and weather stay confined to the project's
 * own dimension. An owner can then turn a single command off for guests while still using it
 * themselves.
 */
package com.dralatix.command;

import com.dralatix.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dralatix.TestServer.assertNotSaw;
import static com.dralatix.TestServer.assertSaw;
import static org.junit.jupiter.api.Assertions.assertEquals;

class WorldCommandsTest {
    @TempDir Path world;

    /** Refused outside a project; debug and relocate inside. */
    @Test
    void worldCommandsOnlyInsideAProjectWithDebugAndRelocate() {
        TestServer s = new TestServer(world);
        String out = s.run("join joe", "joe /plan fill 0 64 0 0 64 0 minecraft:stone", "joe /plan locate biome minecraft:plains",
                "joe /plan time night", "joe /plan weather rain", "joe /plan clear", "joe /plan gamemode creative",
                "joe /plan relocate", "joe /plan debug");
        // Splitting on the refusal gives one more piece than it has occurrences, because relocate
        // and debug print after the last one, so 7 pieces means the six commands from fill to
        // gamemode were each refused.
        assertEquals(7, out.split("That command only works inside your plan project.").length);
        assertSaw(out, "You must be inside a project.", "session project: none");
        // The teleport keeps joe inside his own slot, so debug reports him as in the live project
        // dimension at the given position.
        assertSaw(s.run("joe /plan create superflat Hut", "joe teleport plan:flat_0 50 5 50", "joe /plan debug"),
                "dimension: plan:flat_0", "level live (ticking): true", "gamemode: creative", "position: 50 5 50",
                "border: center 0,0 size 59999968", "mayInteract here: true", "session project: Hut (slot flat_0)");
        assertSaw(s.run("joe /plan relocate"), "at plan:flat_0 0.5 0.0 0.5", "Returned to the spawn of \"Hut\".");
    }

    /** A non-op guest runs them inside at permission 4; time and weather stay in this dimension. */
    @Test
    void aGuestUsesTheWorldCommandsInsideUntilTheyAreTurnedOff() {
        TestServer s = new TestServer(world);
        s.run("join own", "join gst", "join oth", "own /plan create superflat Castle", "own /plan whitelist gst",
                "gst /plan join own's Castle", "oth /plan create superflat Other");
        // The guest's fill changes blocks in the owner's slot flat_0.
        assertSaw(s.run("gst /plan fill 3 1 3 3 2 3 minecraft:stone", "block plan:flat_0 3 2 3"),
                "plan:flat_0 3 2 3: minecraft:stone");
        // The search runs in the project dimension and fails there.
        assertSaw(s.run("gst /plan locate biome minecraft:plains"), "Could not locate biome minecraft:plains in plan:flat_0");
        // Twenty ticks run after setting time and weather so that the other project's dimension
        // has had time to pick up any leak before its absence is asserted.
        String out = s.run("gst /plan time night", "gst /plan weather rain", "tick 20");
        assertSaw(out, "[gst] time: 13000", "[gst] weather: rain", "Set the time in this plan dimension.",
                "Set the weather in this plan dimension.");
        assertNotSaw(out, "[oth] time: 13", "[oth] weather: rain");
        assertSaw(s.run("gst put inv.0 minecraft:dirt", "gst /plan clear", "gst inv", "gst /plan gamemode survival"),
                "[gst] inventory: (empty)", "[gst] gamemode: survival");
        // Each bad argument gets its own usage message.
        assertSaw(s.run("gst /plan time xyz", "gst /plan weather snow", "gst /plan gamemode foo"),
                "Time must be day/noon/night/midnight or a tick number.", "Weather must be clear, rain or thunder.",
                "Mode must be survival, creative, adventure or spectator.");
        // From here on fill is off for guests only, so the owner's block at 5 1 5 is placed while
        // the guest's at 4 1 4 stays air.
        s.run("own /plan settings set world cmd.fill");
        assertSaw(s.run("gst /plan fill 4 1 4 4 1 4 minecraft:stone", "own /plan fill 5 1 5 5 1 5 minecraft:stone",
                "block plan:flat_0 4 1 4", "block plan:flat_0 5 1 5"), "/plan fill isn't allowed for guests in this world.",
                "plan:flat_0 4 1 4: minecraft:air", "plan:flat_0 5 1 5: minecraft:stone");
    }
}
