/*
 * Tests the superflat generator and the dimension helpers. presetsApplyAfterRestart reads blocks
 * in flat slots before and after restarts to show that a preset chosen by sign takes effect only
 * after a restart. gen starts a server in a sub-folder with a given config and reports three floor
 * blocks; customLayers uses it to check custom layer strings and their fallback to classic.
 * dimensionHelpers calls scramble, isCreativeDim and DimType.fromArg directly.
 */
package com.dralatix.worldgen;

import com.dralatix.TestServer;
import com.dralatix.dimension.DimType;
import com.dralatix.dimension.PlanDimensions;
import com.dralatix.pool.DimensionPool;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dralatix.TestServer.assertSaw;
import static org.junit.jupiter.api.Assertions.*;

class ScrambledChunkGeneratorTest {
    @TempDir Path world;

    /** Classic by default; a world type chosen by sign applies after a restart to a generator already asked for terrain. */
    @Test
    void presetsApplyAfterRestart() {
        TestServer s = new TestServer(world);
        // Every pool key must have a loaded level at start.
        for (var k : DimensionPool.all()) assertNotNull(s.server.getLevel(k), k::toString);
        // Classic terrain gives grass at -1, air at 0 and bedrock at -4, and the -4 read taken
        // after choosing tunnelers still shows classic bedrock.
        assertSaw(s.run("block plan:flat_0 0 -1 0", "block plan:flat_0 0 0 0", "join bob", "op bob",
                        "bob /plan settings set server superflat.preset", "bob sign tunnelers", "block plan:flat_0 0 -4 0"),
                "flat_0 0 -1 0: minecraft:grass_block", "flat_0 0 0 0: minecraft:air", "flat_0 0 -4 0: minecraft:bedrock");
        s = s.restart();
        // After the restart, flat_2 has dirt at -4 and stone at -7 instead of classic bedrock;
        // redstone is chosen next.
        assertSaw(s.run("block plan:flat_2 0 -4 0", "block plan:flat_2 0 -7 0", "join bob", "op bob",
                        "bob /plan settings set server superflat.preset", "bob sign redstone"),
                "flat_2 0 -4 0: minecraft:dirt", "flat_2 0 -7 0: minecraft:stone");
        // A second restart applies redstone, giving sandstone at -1 in flat_3.
        assertSaw(s.restart().run("block plan:flat_3 0 -1 0"), "minecraft:sandstone");
    }

    /**
     * Each call uses its own sub-folder, so the four configs in customLayers get separate worlds.
     */
    String gen(String dir, String config) throws Exception {
        Path w = world.resolve(dir);
        Files.createDirectories(w.resolve("serverconfig"));
        Files.writeString(w.resolve("serverconfig/plan-server.toml"), config);
        return new TestServer(w).run("block plan:flat_0 0 -1 0", "block plan:flat_0 0 -3 0", "block plan:flat_0 0 -4 0");
    }

    /** A custom layer string; unknown or malformed blocks or custom types turned off fall back to classic. */
    @Test
    void customLayers() throws Exception {
        // Layers run bottom to top: one bedrock at -4, two stone at -3 and -2, and glass at -1.
        String type = "[superflat]\nworldType = \"minecraft:bedrock,2*minecraft:stone,minecraft:glass\"\n";
        assertSaw(gen("a", type), "-1 0: minecraft:glass", "-3 0: minecraft:stone", "-4 0: minecraft:bedrock");
        // An unknown block id or a malformed name makes the whole type fall back to classic grass
        // and dirt.
        assertSaw(gen("b", type.replace("glass", "nothing")), "-1 0: minecraft:grass_block", "-3 0: minecraft:dirt");
        assertSaw(gen("d", type.replace("glass", "Glass!")), "-1 0: minecraft:grass_block", "-3 0: minecraft:dirt");
        // With custom types turned off, the same valid string is ignored and classic is used.
        assertSaw(gen("c", "[general]\nallowCustomSuperflatTypes = false\n" + type), "-1 0: minecraft:grass_block", "-3 0: minecraft:dirt");
    }

    @Test
    void dimensionHelpers() {
        // scramble gives the same result for the same inputs and a different one when the second
        // argument changes.
        assertEquals(PlanDimensions.scramble(7, 1), PlanDimensions.scramble(7, 1));
        assertNotEquals(PlanDimensions.scramble(7, 1), PlanDimensions.scramble(7, 2));
        assertTrue(PlanDimensions.isCreativeDim(DimensionPool.END.get(15)) && PlanDimensions.isCreativeDim(PlanDimensions.CREATIVE_NETHER));
        assertFalse(PlanDimensions.isCreativeDim(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("minecraft:overworld"))));
        // fromArg ignores case and returns null for a null argument.
        assertEquals(DimType.FLAT, DimType.fromArg("Flat"));
        assertEquals(DimType.NORMAL, DimType.fromArg("NORMAL"));
        assertNull(DimType.fromArg(null));
    }
}
