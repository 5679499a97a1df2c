// Stand-in of Minecraft's LevelHeightAccessor (Minecraft is not served here): a world's build height.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();

    /** The first y above the build height. */
    int getMaxBuildHeight();
}
