// Stand-in of Minecraft's Blocks (Minecraft is not served here): the blocks the mod, the presets and the console use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block DIRT = register("dirt");
    public static final Block BEDROCK = register("bedrock");
    public static final Block SAND = register("sand");
    public static final Block SANDSTONE = register("sandstone");
    public static final Block WATER = register("water");
    public static final Block LAVA = register("lava");
    public static final Block NETHERRACK = register("netherrack");
    public static final Block END_STONE = register("end_stone");
    public static final Block OBSIDIAN = register("obsidian");
    public static final Block NETHER_PORTAL = register("nether_portal");
    public static final Block OAK_SIGN = register("oak_sign");
    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block GLASS = register("glass");

    /**
     * Each block here has only an id and one property-less state, unlike Minecraft's, which builds
     * every block from BlockBehaviour.Properties.
     */
    private static Block register(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return BuiltInRegistries.BLOCK.register(id, new Block(id));
    }

    /** Loads this class, registering its blocks. */
    public static void bootstrap() {}

    private Blocks() {}
}
