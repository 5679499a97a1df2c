// Stand-in of Minecraft's LevelResource (Minecraft is not served here): a path within the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
