/*
 * Tests the access commands (invite, whitelist, join, leave, revoke, list, tab completion and
 * delete) by booting a TestServer on a temporary world folder and feeding it console lines, each
 * prefixed by the acting player's name. Every check is a substring match on the text printed
 * during one run call, so the asserted messages must keep their exact wording. Steps inside a test
 * build on the state left by the earlier ones, such as who created, joined or left which project.
 * Some tests also read PlanSavedData or the world folder directly.
 */
package com.dralatix.command;

import com.dralatix.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dralatix.TestServer.assertNotSaw;
import static com.dralatix.TestServer.assertSaw;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccessCommandsTest {
    /**
     * A fresh folder for each test keeps slot numbering and saved projects from leaking between
     * tests, which is why every first project is asserted at flat_0.
     */
    @TempDir Path world;

    /** An invite lasts until the guest leaves, a whitelist stays; guests invite only when allowed. */
    @Test
    void inviteIsTemporaryAndWhitelistPermanent() {
        TestServer s = new TestServer(world);
        s.run("join al", "join bo", "join cy");
        // al has no project yet, so the invite is refused before any access check.
        assertSaw(s.run("al /plan invite bo"), "You must be inside a project to invite someone.");
        s.run("al /plan create superflat Castle");
        assertSaw(s.run("al /plan invite al"), "That player owns this project.");
        // The invite reaches bo as a clickable "<owner>'s <name>" join line, and bo uses that same
        // form to get in.
        assertSaw(s.run("al /plan invite bo", "bo /plan join al's Castle"),
                "[bo] al invited you to \"Castle\"! Click [here] </plan join al's Castle>", "[bo] Joined project \"Castle\".");
        // Guests may not invite under the default world settings; the last step of this test turns
        // that permission on.
        assertSaw(s.run("bo /plan invite cy"), "/plan invite isn't allowed for guests in this world.");
        assertSaw(s.run("bo /plan whitelist cy"), "[bo] failure: You must be inside a project you own to whitelist someone.");
        // Leaving ends bo's invite, so joining again fails with the same message as for a project
        // that doesn't exist.
        assertSaw(s.run("bo /plan leave", "bo /plan join al's Castle"), "No project \"al's Castle\" you can access.");
        // A whitelisted player, unlike an invited one, is told on leaving that they may come back,
        // and the next step proves it.
        assertSaw(s.run("al /plan whitelist cy", "cy /plan join al's Castle", "cy /plan leave"),
                "[cy] al whitelisted you on \"Castle\"! Click [here] </plan join al's Castle>", "(rejoin any time)");
        assertSaw(s.run("cy /plan join al's Castle"), "[cy] Joined project \"Castle\".");
        assertSaw(s.run("al /plan settings set world cmd.invite", "cy /plan invite bo"), "[cy] Invited bo to \"Castle\".");
    }

    /** Revoke is for the owner inside; it drops members and pending invites and sends the guest out. */
    @Test
    void revokeRemovesAccessAndSendsTheGuestOut() {
        TestServer s = new TestServer(world);
        // ben ends up inside as a whitelisted member, while cat only holds a pending invite.
        s.run("join ann", "join ben", "join cat", "ann /plan create superflat Keep", "ann /plan whitelist ben",
                "ann /plan invite cat", "ben /plan join ann's Keep");
        assertSaw(s.run("ben /plan revoke cat"), "You must be inside a project you own to revoke access.");
        assertSaw(s.run("ann /plan revoke nobody"), "nobody isn't on this project.");
        // Revoking ben moves him out to the overworld; the second revoke drops cat's unused
        // invite.
        assertSaw(s.run("ann /plan revoke ben", "ann /plan revoke cat"),
                "[ben] at minecraft:overworld", "Revoked ben's access to \"Keep\".");
        // ann owns only Keep, so index 0 is that project, and both revocations must have emptied
        // its member list.
        assertTrue(s.data().owned(s.player("ann").getUUID()).get(0).members.isEmpty());
        assertSaw(s.run("ben /plan join ann's Keep", "cat /plan join ann's Keep"),
                "[ben] failure: No project", "[cat] failure: No project");
    }

    /** List and tab completion show own names and "<owner>'s <name>". */
    @Test
    void listAndTabCompletion() {
        TestServer s = new TestServer(world);
        s.run("join amy", "join bea", "amy /plan create superflat Castle", "amy /plan whitelist bea", "bea /plan create regular Den");
        // A project the player owns is listed by its bare name, another owner's as "<owner>'s
        // <name>", each with its type in brackets.
        assertSaw(s.run("bea /plan list"), " - Den (regular)", " - amy's Castle (superflat)");
        assertSaw(s.run("bea tab /plan join "), "suggestions: superflat, regular, ", "Den", "amy's Castle");
        String own = s.run("bea tab /plan delete ", "bea tab /plan relocate ");
        // The two outputs are joined by a newline plus the next line's "[bea]" prefix, so this
        // shows that both commands suggest only Den.
        assertSaw(own, "suggestions: Den\n[bea] suggestions: Den");
        assertNotSaw(own, "Castle");
        assertSaw(s.run("bea tab /plan create ", "bea tab /plan time ", "bea tab /plan weather ", "bea tab /plan gamemode "),
                "suggestions: superflat, regular", "suggestions: day, noon, night, midnight",
                "suggestions: clear, rain, thunder", "survival", "creative", "adventure", "spectator");
    }

    /** Delete sends everyone inside out, removes the project and purges the slot's build; a member offline gets his own items back. */
    @Test
    void deleteSendsEveryoneOutAndPurgesTheBuild() {
        // cid's diamond is outside gear, so it is put away while cid is in Castle and is still
        // held by the project when cid quits there.
        TestServer s = new TestServer(world);
        // The build is on disk (saved when its world was left empty) before both come back in.
        s.run("join ada", "join bil", "join cid", "cid put inv.0 minecraft:diamond", "ada /plan create superflat Castle",
                "ada /plan whitelist cid", "cid /plan join ada's Castle", "cid quit", "ada /plan whitelist bil",
                "ada /plan fill 3 1 3 3 1 3 minecraft:stone", "ada /plan leave", "ada /plan join Castle", "bil /plan join ada's Castle");
        // Having ada leave the world empty writes the stone to disk, so the purge below has a
        // saved region file to remove.
        assertTrue(Files.exists(world.resolve("dimensions/plan/flat_0/region/c.0.0.dat")));
        UUID ada = s.player("ada").getUUID();
        assertSaw(s.run("ada /plan delete Nope"), "You have no project named \"Nope\".");
        // Both players inside, owner and member alike, are moved to the overworld.
        assertSaw(s.run("ada /plan delete Castle"), "[ada] at minecraft:overworld", "[bil] at minecraft:overworld",
                "Deleted project \"Castle\"");
        assertTrue(s.data().owned(ada).isEmpty() && !s.data().isInSession(s.player("bil").getUUID()));
        // One tick runs before the block is read; the stone placed at 3 1 3 is gone.
        assertSaw(s.run("tick", "block plan:flat_0 3 1 3"), "plan:flat_0 3 1 3: minecraft:air");
        assertTrue(Files.notExists(world.resolve("dimensions/plan/flat_0/region/c.0.0.dat")));
        // cid was offline during the delete, yet on his next login he is outside and has his own
        // diamond back.
        assertSaw(s.run("join cid", "cid inv"), "[cid] at minecraft:overworld", "[cid] inventory: inv.0=1 minecraft:diamond");
    }
}
