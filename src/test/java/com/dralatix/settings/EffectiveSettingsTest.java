/*
 * Walks EffectiveSettings through its lookup order for one project owned by alice. A value set on
 * the project by a world toggle comes first, then the owner's player default, then the server
 * config. hal is a non-owner whose player settings must have no effect. The checks also cover the
 * guest command list and the day/night flag.
 */
package com.dralatix.settings;

import com.dralatix.TestServer;
import com.dralatix.dimension.DimType;
import com.dralatix.session.Project;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EffectiveSettingsTest {
    @TempDir Path world;

    /** Effective values: project, then the owner's (not another player's) settings, then config; world toggles flip them. */
    @Test
    void projectThenOwnerThenConfig() {
        TestServer s = new TestServer(world);
        // alice is an operator, so she can change server keys; Keep lands in flat_0.
        s.run("join alice", "join hal", "op alice", "alice /plan create superflat Keep");
        Project p = s.data().getSessionProject(s.player("alice").getUUID());
        // With no player or project value set, flat difficulty comes from the server default,
        // easy.
        assertEquals("easy", EffectiveSettings.difficulty(s.server, p, DimType.FLAT));
        s.run("alice /plan settings set server superflat.difficulty");
        assertEquals("normal", EffectiveSettings.difficulty(s.server, p, DimType.FLAT));
        // Two presses by hal would change the difficulty, but only the owner's settings count, so
        // it stays normal.
        s.run("hal /plan settings set player flat.difficulty", "hal /plan settings set player flat.difficulty");
        assertEquals("normal", EffectiveSettings.difficulty(s.server, p, DimType.FLAT));
        // One press of alice's own default steps normal to hard, overriding the config.
        s.run("alice /plan settings set player flat.difficulty");
        assertEquals("hard", EffectiveSettings.difficulty(s.server, p, DimType.FLAT));
        s.run("alice /plan settings set world difficulty");
        // The world toggle stores a value on the project. That value is not hard, so the toggle
        // stepped on from the effective hard.
        assertEquals(p.difficulty, EffectiveSettings.difficulty(s.server, p, DimType.FLAT));
        assertNotEquals("hard", p.difficulty);

        // invite is off until alice's default turns it on.
        assertFalse(EffectiveSettings.allowedCommands(s.server, p).contains("invite"));
        s.run("alice /plan settings set player cmd.invite");
        assertTrue(EffectiveSettings.allowedCommands(s.server, p).contains("invite"));
        s.run("alice /plan settings set world cmd.invite");
        // The world toggle flips invite from its effective ON back off, leaving exactly these
        // commands in this order.
        assertEquals("[fill, locate, clear, gamemode, time, weather]", EffectiveSettings.allowedCommands(s.server, p).toString());
        // The owner may still run invite; hal, who is not the owner, is refused.
        assertTrue(EffectiveSettings.commandAllowed(s.server, p, s.player("alice").getUUID(), "invite"));
        assertFalse(EffectiveSettings.commandAllowed(s.server, p, s.player("hal").getUUID(), "invite"));

        s.run("alice /plan settings set player dayNight");
        assertFalse(EffectiveSettings.dayNight(s.server, p));
        s.run("alice /plan settings set world dayNight");
        // The owner default turns the cycle off, and the world toggle starts from that OFF and
        // turns it on.
        assertTrue(EffectiveSettings.dayNight(s.server, p), "the world toggle starts from the effective value");
    }
}
