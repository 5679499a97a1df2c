/*
 * Exercises the settings book from the command side. The tests cover which pages each player is
 * offered, the failures for non-operators, unknown keys and bad numbers, and how each kind of
 * server key changes when set by value, by sign editor or by click. Config files written into
 * serverconfig before start supply initial values, and the last test restarts to show that changes
 * are written back.
 */
package com.dralatix.settings;

import com.dralatix.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dralatix.TestServer.assertNotSaw;
import static com.dralatix.TestServer.assertSaw;

class ServerSettingsTest {
    @TempDir Path world;

    /** Operator-only server pages, unknown key, bad number; world/player settings turned off. */
    @Test
    void choosersAndServerFailures() {
        TestServer s = new TestServer(world);
        s.run("join alice", "join bob", "op alice");
        // Only alice, the operator, is offered a link to the server page.
        assertSaw(s.run("alice /plan settings"), "> Server settings </plan settings server>", "> World settings", "> Player settings");
        String bob = s.run("bob /plan settings");
        assertSaw(bob, "> World settings", "> Player settings");
        assertNotSaw(bob, "Server settings");
        // The set, command-list and type pages for the server scope are all refused to bob.
        for (String c : new String[]{"set server allowNether", "cmds server", "flat server"})
            assertSaw(s.run("bob /plan settings " + c), "[bob] failure: Server settings are operator-only.");
        // bogus is not a key, and ten is not a number.
        assertSaw(s.run("alice /plan settings set server bogus", "alice /plan settings set server maxProjects ten"),
                "failure: Unknown setting.", "failure: Enter a number.");
        assertSaw(s.run("alice /plan settings cmds server"), "Guest commands", "/plan fill: ON", "/plan invite: OFF");
        assertSaw(s.run("alice /plan settings flat server"), "Superflat", "World type: classic");
        assertSaw(s.run("alice /plan settings reg server"), "Regular", "Random seed: ON");
        // Turning both permission keys off then blocks world and player settings for bob.
        s.run("alice /plan settings set server worldSettingsAllowed", "alice /plan settings set server playerSettingsAllowed");
        assertSaw(s.run("bob /plan settings set world mobs", "bob /plan settings set player dayNight"),
                "[bob] failure: World settings are disabled here.", "[bob] failure: Player settings are disabled here.");
    }

    /** Every kind of server key, by value and by sign, reopens the menu; cycle and toggleInList rules. */
    @Test
    void serverKeysByValueAndBySign() throws Exception {
        Files.createDirectories(world.resolve("serverconfig"));
        // The command list is written in mixed case; the later page shows fill, time and weather
        // as ON, so it is read regardless of case.
        Files.writeString(world.resolve("serverconfig/plan-server.toml"), "[general]\nallowedCommands = \"FILL,Time,weather\"\n");
        TestServer s = new TestServer(world);
        s.run("join alice", "op alice");
        assertSaw(s.run("alice /plan settings server"), "Max projects: 10", "Allow Nether: ON");
        assertSaw(s.run("alice /plan settings set server allowNether"), "book \"Plan Settings\" opened", "Allow Nether: OFF");
        assertSaw(s.run("alice /plan settings set server maxProjects 7"), "Max projects: 7");
        // Without a value, the key opens a sign editor labelled with the key's name.
        assertSaw(s.run("alice /plan settings set server maxProjects"), "sign editor opened", "max projects]");
        assertSaw(s.run("alice sign 3"), "Max projects: 3");
        // Pool size is clamped: 0 becomes 1 and 99 becomes 48.
        assertSaw(s.run("alice /plan settings set server dimensionPool", "alice sign 0"), "Dimension pool: 1");
        assertSaw(s.run("alice /plan settings set server dimensionPool", "alice sign 99"), "Dimension pool: 48");
        // Each press moves the default gamemode one step: survival, adventure, spectator, then
        // creative again.
        for (String gm : new String[]{"survival", "adventure", "spectator", "creative"})
            assertSaw(s.run("alice /plan settings set server superflat.gamemode"), "Default gamemode: " + gm);
        // Turning random seed off shows the fixed seed, still unset.
        assertSaw(s.run("alice /plan settings set server superflat.randomSeed"), "Random seed: OFF", "Seed: (default)");
        assertSaw(s.run("alice /plan settings set server superflat.seed", "alice sign 12345"),
                "Seed saved - applies after a server restart.", "Seed: 12345");
        // A layer preset entered by sign uses the count*block form.
        assertSaw(s.run("alice /plan settings set server superflat.preset", "alice sign 1*minecraft:bedrock,2*minecraft:stone"),
                "World type saved", "World type: 1*minecraft:bedrock,2*minecraft:stone");
        // With custom superflat types turned off, the next preset press shows classic.
        s.run("alice /plan settings set server allowCustomSuperflat");
        assertSaw(s.run("alice /plan settings set server superflat.preset"), "World type: classic");
        // Toggling time removes it from the configured list, while fill and weather stay ON and
        // locate stays OFF.
        assertSaw(s.run("alice /plan settings set server cmd.time"), "Guest commands",
                "/plan time: OFF", "/plan fill: ON", "/plan weather: ON", "/plan locate: OFF");
        // Toggling invite adds it without touching the rest of the list.
        assertSaw(s.run("alice /plan settings set server cmd.invite"), "/plan invite: ON", "/plan fill: ON");
    }

    /** Server keys set from the book are written to the config file and survive a restart. */
    @Test
    void serverChangesSurviveARestart() {
        TestServer s = new TestServer(world);
        s.run("join alice", "op alice", "alice /plan settings set server allowNether",
                "alice /plan settings set server maxProjects 7", "alice /plan settings set server cmd.invite");
        // The restarted server reads these changes back from the config file.
        s = s.restart();
        s.run("join alice", "op alice");
        assertSaw(s.run("alice /plan settings server"), "Allow Nether: OFF", "Max projects: 7");
        assertSaw(s.run("alice /plan settings cmds server"), "/plan invite: ON");
    }
}
