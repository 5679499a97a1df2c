/*
 * Covers world and player setting keys through the settings book. The owner's world toggles change
 * the live world, such as removing hostile mobs when the difficulty reaches peaceful, and set the
 * gamemode and command list that guests get. Player keys set a player's defaults for new worlds
 * and for guests. The mobs helper lists the entity types in flat_0 so the peaceful sweep can be
 * observed.
 */
package com.dralatix.settings;

import com.dralatix.TestServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dralatix.TestServer.assertSaw;
import static org.junit.jupiter.api.Assertions.assertEquals;

class WorldPlayerSettingsTest {
    @TempDir Path world;

    /** The owner's world keys, the peaceful sweep, guest gamemode and the guest-command gate. */
    @Test
    void ownerSetsWorldKeysAndGatesGuestCommands() {
        TestServer s = new TestServer(world);
        // Castle is the first project, so it lives in flat_0, the level that mobs reads.
        s.run("join alice", "join bob", "join carol", "alice /plan create superflat Castle");
        assertSaw(s.run("alice /plan settings world"), "Castle", "Day/night cycle: ON", "Difficulty: easy");
        assertSaw(s.run("alice /plan settings set world difficulty"), "Difficulty: normal");
        // Two zombies and a cow are spawned by hand so the sweep can be observed.
        s.run("spawn zombie plan:flat_0 3 0 3", "spawn zombie plan:flat_0 5 0 5", "spawn cow plan:flat_0 4 0 4");
        assertEquals("[zombie, zombie, cow]", mobs(s));
        // Two more presses go from normal through hard to peaceful, and only the zombies are
        // removed.
        assertSaw(s.run("alice /plan settings set world difficulty", "alice /plan settings set world difficulty"), "Difficulty: peaceful");
        assertEquals("[cow]", mobs(s));
        assertSaw(s.run("alice /plan settings set world dayNight"), "Day/night cycle: OFF");
        assertSaw(s.run("alice /plan settings set world mobs"), "Mob spawning: OFF");
        // Guest gamemode cycles from creative through survival to adventure.
        assertSaw(s.run("alice /plan settings set world wlGamemode", "alice /plan settings set world wlGamemode"), "Guest gamemode: adventure");
        assertSaw(s.run("alice /plan settings set world cmd.fill"), "Guest commands", "/plan fill: OFF", "/plan locate: ON");
        assertSaw(s.run("alice /plan whitelist bob", "bob /plan join alice's Castle"), "[bob] gamemode: adventure");
        // Guests cannot change world keys.
        assertSaw(s.run("bob /plan settings set world mobs"), "[bob] failure: You must own the world you're in.");
        // Guest commands are gated per world: with invite off, bob is refused, while the owner
        // alice may still invite.
        assertSaw(s.run("bob /plan invite carol"), "[bob] failure: /plan invite isn't allowed for guests in this world.");
        assertSaw(s.run("alice /plan invite carol"), "[alice] Invited carol to \"Castle\".");
        // Enabling invite for guests leaves fill off.
        assertSaw(s.run("alice /plan settings set world cmd.invite"), "/plan invite: ON", "/plan fill: OFF");
        assertSaw(s.run("bob /plan invite carol"), "[bob] Invited carol to \"Castle\".");
    }

    /** Own defaults, the player and world checklists, the per-type player books. */
    @Test
    void playerKeysAndChecklists() {
        TestServer s = new TestServer(world);
        s.run("join erin");
        // Before any change, the defaults show creative as guest gamemode and the cycle on.
        assertSaw(s.run("erin /plan settings player"), "Your defaults", "Guest gamemode: creative", "Day/night cycle: ON");
        assertSaw(s.run("erin /plan settings set player wlGamemode"), "Guest gamemode: survival");
        assertSaw(s.run("erin /plan settings set player dayNight"), "Day/night cycle: OFF");
        assertSaw(s.run("erin /plan settings set player cmd.weather"), "Guest commands", "/plan weather: OFF", "/plan time: ON");
        assertSaw(s.run("erin /plan settings cmds player"), "/plan weather: OFF", "/plan fill: ON");
        // erin is in no plan world, so world pages and world keys are refused.
        assertSaw(s.run("erin /plan settings cmds world"), "failure: You must be in a plan world to edit world settings.");
        assertSaw(s.run("erin /plan settings set world mobs"), "failure: You must own the world you're in.");
        assertSaw(s.run("erin /plan settings flat player"), "Superflat defaults", "Mob spawning: ON");
        assertSaw(s.run("erin /plan settings set player flat.mobs"), "Superflat defaults", "Mob spawning: OFF");
        assertSaw(s.run("erin /plan settings reg player"), "Regular defaults", "Mob spawning: ON");
        assertSaw(s.run("erin /plan settings set player bogus"), "failure: Unknown setting.");
        // Two presses take erin's regular gamemode default to adventure, and her new regular world
        // applies it to her as owner.
        s.run("erin /plan settings set player reg.gamemode", "erin /plan settings set player reg.gamemode");
        assertSaw(s.run("erin /plan create regular"), "gamemode: adventure");
    }

    /** The owner's guest gamemode reaches guests and the world book, a world click cycles on from it, the owner keeps his type's. */
    @Test
    void ownersGuestGamemodeAppliesToGuests() {
        TestServer s = new TestServer(world);
        // bob sets his guest gamemode to adventure before creating Shed.
        s.run("join bob", "join dave", "bob /plan settings set player wlGamemode", "bob /plan settings set player wlGamemode");
        // The owner still gets his type's gamemode, creative.
        assertSaw(s.run("bob /plan create superflat Shed"), "[bob] gamemode: creative");
        assertSaw(s.run("bob /plan whitelist dave", "dave /plan join bob's Shed"), "[dave] gamemode: adventure");
        assertSaw(s.run("bob /plan settings world"), "Guest gamemode: adventure");
        // A press on the world page cycles on from adventure to spectator.
        assertSaw(s.run("bob /plan settings set world wlGamemode"), "Guest gamemode: spectator");
        // The new gamemode reaches dave on his next join.
        assertSaw(s.run("dave /plan leave", "dave /plan join bob's Shed"), "[dave] gamemode: spectator");
    }

    /**
     * Lists the type of every entity in flat_0 in the order the level returns them, giving a
     * string such as [zombie, cow].
     */
    private static String mobs(TestServer s) {
        List<String> out = new ArrayList<>();
        s.level("plan:flat_0").getAllEntities().forEach(e -> out.add(e.getType().toString()));
        return out.toString();
    }
}
