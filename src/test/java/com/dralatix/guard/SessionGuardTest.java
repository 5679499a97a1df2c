package com.dralatix.guard;

import com.dralatix.TestServer;
import com.dralatix.session.PlanState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dralatix.TestServer.assertNotSaw;
import static com.dralatix.TestServer.assertSaw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SessionGuardTest {
    @TempDir Path world;

    /** Entering a plan dimension by other means is refused; leaving one by other means ends the session. */
    @Test
    void crossingOverByOtherMeans() {
        TestServer s = new TestServer(world);
        s.run("join bob", "join amy", "amy put inv.0 minecraft:diamond 2", "amy /plan create superflat");
        // Teleporting straight into a plan slot is refused and leaves bob in the overworld.
        assertSaw(s.run("bob teleport plan:flat_3 0 70 0"), "at minecraft:overworld", "Plan dimensions can only be entered with /plan.");
        assertEquals("minecraft:overworld", s.player("bob").level().dimension().location().toString());
        // Leaving by teleport ends the session, giving back survival and the outside inventory.
        assertSaw(s.run("amy teleport minecraft:overworld 5 70 5", "amy inv"), "gamemode: survival", "inventory: inv.0=2 minecraft:diamond");
        assertFalse(s.data().isInSession(s.player("amy").getUUID()));
    }

    /** Logout marks the session inactive, a login inside the project resumes it. */
    @Test
    void loginResumesTheSession() {
        TestServer s = new TestServer(world);
        s.run("join cid", "cid /plan create superflat");
        UUID id = s.player("cid").getUUID();
        s.run("cid quit");
        // Quitting keeps the session but marks it inactive.
        assertFalse(PlanState.isActive(id));
        s.run("join cid");
        assertTrue(s.data().isInSession(id) && PlanState.isActive(id));
        // A portal from the project leads to its own Nether slot, not the shared Nether.
        assertSaw(s.run("cid portal minecraft:the_nether"), "at plan:nether_0 0.5 64.0 0.5");
    }

    /** A login outside the plan worlds with a saved session ends it and gives the outside items back. */
    @Test
    void loginOutsideEndsTheSession() throws Exception {
        TestServer s = new TestServer(world);
        s.run("join dee", "dee put inv.0 minecraft:emerald 1", "dee /plan create superflat", "dee quit", "stop");
        // Written while the server is stopped, so the next start reads it; the login below is
        // expected outside, with the session ended.
        Files.writeString(world.resolve("serverconfig/plan-server.toml"), "[general]\nparkIdleDimensions = true\n");
        s = new TestServer(world);
        assertSaw(s.run("join dee", "dee inv"), "at minecraft:overworld", "gamemode: survival", "inventory: inv.0=1 minecraft:emerald");
        assertFalse(s.data().isInSession(s.player("dee").getUUID()));
    }

    /** A player who logs in inside a plan dimension with no session left is sent out to survival. */
    @Test
    void loginWithoutASessionEjects() {
        TestServer s = new TestServer(world);
        s.run("join kay", "join eve", "kay /plan create superflat Castle", "kay /plan whitelist eve",
                "eve /plan join kay's Castle", "eve quit", "kay /plan delete Castle");
        assertSaw(s.run("join eve"), "joined in plan:flat_0", "at minecraft:overworld", "gamemode: survival");
    }

    /** Portals lead to the project's own Nether and End on a pad at its offset, anything else back to its spawn. */
    @Test
    void portalsRouteWithinTheProject() {
        TestServer s = new TestServer(world);
        s.run("join fay", "fay /plan create superflat");
        assertSaw(s.run("fay portal minecraft:the_nether", "block plan:nether_0 0 63 0"),
                "at plan:nether_0 0.5 64.0 0.5", "plan:nether_0 0 63 0: minecraft:obsidian");
        // Any portal from the Nether, even to the End, leads back to the project spawn.
        assertSaw(s.run("fay portal minecraft:the_end"), "at plan:flat_0 0.5 0.0 0.5");
        assertSaw(s.run("fay portal minecraft:the_end", "block plan:end_0 2 63 -2"),
                "at plan:end_0 0.5 64.0 0.5", "plan:end_0 2 63 -2: minecraft:obsidian");
        assertSaw(s.run("fay portal minecraft:overworld"), "at plan:flat_0 0.5 0.0 0.5");
    }

    /** Refusals when the Nether or End is disabled or no Nether slot is free. */
    @Test
    void portalRefusals() {
        TestServer s = new TestServer(world);
        s.run("join gus", "op gus", "gus /plan settings set server maxProjects 20");
        // Each of these 16 projects takes its own Nether slot; the 17th finds none.
        for (int i = 0; i < 16; i++) s.run("gus /plan create superflat P" + i, "gus portal minecraft:the_nether");
        assertSaw(s.run("gus /plan create superflat Last", "gus portal minecraft:the_nether"), "No Nether world is free right now.");
        s.run("gus /plan settings set server allowNether", "gus /plan settings set server allowEnd");
        assertSaw(s.run("gus portal minecraft:the_nether", "gus portal minecraft:the_end"),
                "The Nether is disabled in plan worlds.", "The End is disabled in plan worlds.");
        // After the refusals gus is still in the 17th flat slot.
        assertEquals("plan:flat_16", s.player("gus").level().dimension().location().toString());
    }

    /** Flint and steel or a fire charge lights an obsidian frame in a project, unless the Nether is off. */
    @Test
    void portalFramesLight() {
        TestServer s = new TestServer(world);
        // An obsidian frame 4 wide and 5 tall around a hole 2 wide and 3 tall, the smallest
        // lightable portal.
        String frame = "hal /plan fill 0 1 0 3 5 0 minecraft:obsidian", hole = "hal /plan fill 1 2 0 2 4 0 minecraft:air";
        s.run("join hal", "op hal", "hal /plan create superflat", frame, hole);
        assertSaw(s.run("hal use minecraft:flint_and_steel 1 1 0 up", "block plan:flat_0 2 4 0"), "plan:flat_0 2 4 0: minecraft:nether_portal");
        // Refilling the hole with air removes the lit portal before the next try.
        assertSaw(s.run(hole, "hal use minecraft:fire_charge 2 1 0 up", "block plan:flat_0 1 2 0"), "plan:flat_0 1 2 0: minecraft:nether_portal");
        // The setting is toggled off here and back on below.
        assertSaw(s.run(hole, "hal /plan settings set server allowNether", "hal use minecraft:flint_and_steel 1 1 0 up", "block plan:flat_0 1 2 0"),
                "The Nether is disabled in plan worlds.", "plan:flat_0 1 2 0: minecraft:air");
        s.run("hal /plan leave", "hal /fill 0 70 0 3 74 0 minecraft:obsidian", "hal /fill 1 71 0 2 73 0 minecraft:air",
                "hal /plan settings set server allowNether");
        // Outside plan worlds the use passes unhandled and the frame stays unlit.
        assertSaw(s.run("hal use minecraft:flint_and_steel 1 70 0 up", "block minecraft:overworld 1 71 0"),
                "use minecraft:flint_and_steel: PASS", "minecraft:overworld 1 71 0: minecraft:air");
    }

    /** Advancements earned in a plan dimension are revoked, elsewhere kept. */
    @Test
    void advancementsOnlyStickOutside() {
        TestServer s = new TestServer(world);
        s.run("join ida", "ida /plan create superflat");
        // Earned inside, the advancement is revoked at once; earned again outside, it is kept.
        assertSaw(s.run("ida advance minecraft:story/smelt_iron"), "advancement minecraft:story/smelt_iron: not done");
        s.run("ida /plan leave");
        assertSaw(s.run("ida advance minecraft:story/smelt_iron"), "advancement minecraft:story/smelt_iron: done");
    }

    /** Void damage in a plan dimension sets the player on safe ground; a respawn ends the session. */
    @Test
    void voidDamageAndRespawn() {
        TestServer s = new TestServer(world);
        // y -90 is below the flat surface, in the void.
        s.run("join jo", "jo put inv.0 minecraft:diamond 2", "jo /plan create superflat", "jo teleport plan:flat_0 40 -90 40");
        assertSaw(s.run("jo hurt minecraft:out_of_world 10"), "damage cancelled");
        ServerLevel l = s.level("plan:flat_0");
        BlockPos feet = s.player("jo").blockPosition();
        // Respawn ends the session and gives back the outside inventory.
        assertSaw(s.run("jo respawn", "jo inv"), "inventory: inv.0=2 minecraft:diamond");
        assertFalse(s.data().isInSession(s.player("jo").getUUID()));
        // With the session over, void damage is no longer cancelled.
        assertNotSaw(s.run("jo hurt minecraft:out_of_world 10"), "damage cancelled");
        // The rescue put her at x 40, y 0, in air over a solid block.
        assertTrue(feet.getX() == 40 && feet.getY() == 0 && l.getBlockState(feet).isAir() && !l.getBlockState(feet.below(1)).isAir(),
                () -> "not on ground: " + l.getBlockState(feet) + " at " + feet + " over " + l.getBlockState(feet.below(1)));
    }
}
