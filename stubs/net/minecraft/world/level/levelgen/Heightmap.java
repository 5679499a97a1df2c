// Stand-in of Minecraft's Heightmap (Minecraft is not served here): the height kinds the mod asks for.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    /** The stand-in counts every non-air block, fluids included. */
    public enum Types { MOTION_BLOCKING_NO_LEAVES }

    private Heightmap() {}
}
