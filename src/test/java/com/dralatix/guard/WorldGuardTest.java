/*
 * Checks the guards on plan dimensions end to end, each test on a TestServer built in a fresh
 * temporary world. The tests join players and issue plan commands and scripted actions through
 * run, then assert on the returned log text or on live level state. They cover spawn cancelling,
 * slot world borders, damage scaled by difficulty, release of forced chunks in idle slots, plan
 * time and weather sync, and the sign editor used for typed setting input. Each test builds its
 * own server, so no state is shared between tests.
 */
package com.dralatix.guard;

import com.dralatix.TestServer;
import com.dralatix.session.PlanWorldState;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dralatix.TestServer.assertNotSaw;
import static com.dralatix.TestServer.assertSaw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WorldGuardTest {
    /**
     * JUnit injects a new temporary directory for each test, used as the server's world folder, so
     * every TestServer starts from empty saves.
     */
    @TempDir Path world;

    /** Spawns follow the world's mob switch and difficulty; flat worlds get no slimes or bats. */
    @Test
    void mobSpawns() {
        TestServer s = new TestServer(world);
        s.run("join al", "al /plan create superflat");
        // Forty identical spawn attempts go into one run call. Splitting the combined output on
        // the cancel message and subtracting one counts the cancels: text with three occurrences
        // splits into four pieces, giving 3.
        String z = s.run(Collections.nCopies(40, "spawn zombie plan:flat_0 0 1 0").toArray(String[]::new));
        int cancelled = z.split("zombie spawn cancelled").length - 1;
        // On the default easy difficulty some zombie spawns must be cancelled but not all of them,
        // so the check accepts any count from 1 to 39 rather than an exact number.
        assertTrue(cancelled > 0 && cancelled < 40, cancelled + " of 40 cancelled on easy");
        assertSaw(s.run("spawn slime plan:flat_0 0 1 0", "spawn bat plan:flat_0 0 1 0"), "slime spawn cancelled", "bat spawn cancelled");
        // Three presses step the difficulty from easy through normal and hard to peaceful, the
        // same cycle the world settings tests show. After them zombies are cancelled while a cow
        // still spawns.
        s.run("al /plan settings set world difficulty", "al /plan settings set world difficulty", "al /plan settings set world difficulty");
        assertSaw(s.run("spawn zombie plan:flat_0 0 1 0", "spawn cow plan:flat_0 0 1 0"), "zombie spawn cancelled", "cow spawned");
        // Turning the world mob switch off then cancels passive spawns as well.
        assertSaw(s.run("al /plan settings set world mobs", "spawn cow plan:flat_0 0 1 0"), "cow spawn cancelled");
        // The regular world is the player's second plan world and lands in normal_0. A bat at
        // height 90 spawns there, so the slime and bat block is specific to flat worlds.
        s.run("al /plan create regular");
        assertSaw(s.run("spawn bat plan:normal_0 0 90 0"), "bat spawned");
    }

    /** Slot borders are reset at start and stay centred and full when the overworld border changes. */
    @Test
    void slotBordersStayFull() {
        TestServer s = new TestServer(world);
        // The slot's border is moved, and then the start event is posted again by hand, so the
        // reset on server start can be observed.
        s.level("plan:flat_3").getWorldBorder().setCenter(50, 50);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(s.server));
        assertEquals(0, s.level("plan:flat_3").getWorldBorder().getCenterX());
        // The vanilla border command changes the overworld border. The nether reading 1000
        // confirms the change spread, while the loop below checks that plan slots did not follow
        // it.
        s.run("border 1000");
        assertEquals(1000, s.level("minecraft:the_nether").getWorldBorder().getSize());
        // One slot of each of the four dimension types is sampled, including a high index such as
        // normal_47.
        for (String id : new String[] {"plan:flat_0", "plan:normal_47", "plan:nether_5", "plan:end_15"}) {
            WorldBorder b = s.level(id).getWorldBorder();
            // Each sampled border must still be centred at the origin and keep its full size,
            // despite the 1000 set above.
            assertTrue(b.getCenterX() == 0 && b.getCenterZ() == 0 && b.getSize() == 5.9999968E7, id);
        }
    }

    /** Damage in plan dimensions is scaled by the world's difficulty. */
    @Test
    void damageFollowsDifficulty() {
        TestServer s = new TestServer(world);
        // hit deals 4 generic damage to bo; diff presses the world difficulty toggle once.
        String hit = "bo hurt minecraft:generic 4", diff = "bo /plan settings set world difficulty";
        s.run("join bo", "bo /plan create superflat");
        // The same hit is scaled after each press: 2.0 on easy, 4.0 on normal, 6.0 on hard, and
        // 2.0 again on peaceful after the third press, where a zombie's mob attack is cancelled
        // outright. Only lines containing " damage" are compared, in order.
        assertEquals(List.of("[bo] took 2.0 damage", "[bo] took 4.0 damage", "[bo] took 6.0 damage", "[bo] took 2.0 damage", "[bo] damage cancelled"),
                s.run(hit, diff, hit, diff, hit, diff, hit, "bo hurt mob_attack 4 zombie").lines().filter(l -> l.contains(" damage")).toList());
        // After bo leaves the plan world, the same hit is no longer scaled and lands as 4.0.
        assertSaw(s.run(diff, "bo /plan leave", hit), "took 4.0 damage");
    }

    /** Every 200 ticks forced chunks of slots without players are released. */
    @Test
    void idleSlotsReleaseForcedChunks() {
        TestServer s = new TestServer(world);
        // cy occupies flat_0 while flat_7 has no player. Each slot gets one forced chunk, and the
        // 200 ticks let the release pass run.
        s.run("join cy", "cy /plan create superflat", "forceload plan:flat_7 0 0", "forceload plan:flat_0 0 0", "tick 200");
        assertTrue(s.level("plan:flat_7").getForcedChunks().isEmpty());
        // The occupied slot keeps its single forced chunk.
        assertEquals(1, s.level("plan:flat_0").getForcedChunks().size());
    }

    /** Plan time runs only with day/night on; time and weather are resent to others every 20 ticks. */
    @Test
    void planTimeAndWeather() {
        TestServer s = new TestServer(world);
        // di owns Home in flat_0 and ed joins as a whitelisted guest, so ed is the other player
        // who must receive the resent time and weather.
        s.run("join di", "join ed", "di /plan create superflat Home", "di /plan whitelist ed", "ed /plan join di's Home");
        var dim = s.level("plan:flat_0").dimension();
        // Plan time is read from PlanWorldState by dimension key, not from the level. With the
        // cycle on, it must advance by exactly one per tick.
        long t = PlanWorldState.getDayTime(dim);
        s.run("tick 10");
        assertEquals(t + 10, PlanWorldState.getDayTime(dim));
        // Toggling dayNight turns the default cycle off. Within the next 20 ticks ed must be told
        // both the rain and the time.
        assertSaw(s.run("di /plan weather rain", "di /plan settings set world dayNight", "tick 20"), "[ed] weather: rain", "[ed] time: ");
        t = PlanWorldState.getDayTime(dim);
        s.run("tick 30");
        // With the cycle off, 30 further ticks leave the stored time unchanged.
        assertEquals(t, PlanWorldState.getDayTime(dim));
    }

    /** The sign editor's confirmed line reaches the setting; an unconfirmed one times out; the block and its data are restored. */
    @Test
    void signInput() {
        TestServer s = new TestServer(world);
        // This query reads the block at y -4 under the flat floor, which is where the sign editor
        // puts its temporary sign.
        String under = "block plan:flat_0 0 -4 0";
        s.run("join fo", "op fo", "fo /plan create superflat");
        // Choosing a numeric server key with no value opens a sign editor, which replaces the
        // bedrock at 0 -4 0 with an oak sign.
        assertSaw(s.run("fo /plan settings set server dimensionPool", under), "sign editor opened at 0 -4 0", "0 -4 0: minecraft:oak_sign");
        // Confirming with 5 stores the pool size and puts the bedrock back.
        assertSaw(s.run("fo sign 5", under), "Dimension pool: 5", "0 -4 0: minecraft:bedrock");
        // The seed editor is left unconfirmed, and after 1190 ticks the sign is still in place.
        assertSaw(s.run("fo /plan settings set server superflat.seed", "tick 1190", under), "0 -4 0: minecraft:oak_sign");
        // Twenty more ticks pass the timeout, which therefore falls between 1190 and 1210 ticks:
        // the bedrock returns and no seed is saved.
        String out = s.run("tick 20", under);
        assertSaw(out, "0 -4 0: minecraft:bedrock");
        assertNotSaw(out, "Seed saved");
        ServerLevel flat = s.level("plan:flat_0");
        BlockPos pos = new BlockPos(0, -4, 0);
        // A real sign with text is placed at the editor position, so the check covers the block
        // entity data and not only the block.
        flat.setBlockAndUpdate(pos, Blocks.OAK_SIGN.defaultBlockState());
        ((SignBlockEntity) flat.getBlockEntity(pos)).updateText(t -> t.setMessage(0, Component.literal("home")), true);
        // After an editor is opened over the sign and confirmed, the original front text must
        // remain.
        s.run("fo /plan settings set server dimensionPool", "fo sign 6");
        assertEquals("home", ((SignBlockEntity) flat.getBlockEntity(pos)).getFrontText().getMessage(0, false).getString());
    }
}
