package com.dralatix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.dralatix.session.PlanSavedData;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The stand-in server with the mod, booted as the start boots it, run by console lines. */
public final class TestServer {
    public final MinecraftServer server;
    private final Path world;
    private final List<String> out = new ArrayList<>();

    public TestServer(Path world) {
        this.world = world;
        try {
            // Every line the server prints lands in out, which run reads back.
            server = Main.start(world, out::add);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs console lines; returns what was printed meanwhile. */
    public String run(String... lines) {
        // Only lines printed after this point are returned, so earlier output never matches.
        int from = out.size();
        for (String line : lines) Main.run(server, line);
        return String.join("\n", out.subList(from, out.size()));
    }

    /** Stops (saving) and starts again on the same world folder. */
    public TestServer restart() {
        // The old server is stopped and saved; use the returned instance afterwards.
        run("stop");
        return new TestServer(world);
    }

    public ServerPlayer player(String name) { return server.getPlayerList().getPlayerByName(name); }

    public PlanSavedData data() { return PlanSavedData.get(server); }

    public ServerLevel level(String id) {
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
    }

    /** Asserts that the output holds every text. */
    public static void assertSaw(String output, String... texts) {
        // The failure message carries the whole output to show what was printed instead.
        for (String t : texts) assertTrue(output.contains(t), () -> "expected \"" + t + "\" in:\n" + output);
    }

    /** Asserts that the output holds none of the texts. */
    public static void assertNotSaw(String output, String... texts) {
        for (String t : texts) assertTrue(!output.contains(t), () -> "did not expect \"" + t + "\" in:\n" + output);
    }
}
