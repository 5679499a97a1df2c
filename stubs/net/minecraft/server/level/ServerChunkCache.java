// Stand-in of Minecraft's ServerChunkCache (Minecraft is not served here): a level's generator and its state.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ChunkGenerator generator;
    private final RandomState randomState;

    public ServerChunkCache(ChunkGenerator generator, RandomState randomState) {
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator getGenerator() { return generator; }

    public RandomState randomState() { return randomState; }

    /** Updates which chunks a player tracks; the stand-in keeps no client chunks. */
    public void move(ServerPlayer player) {}
}
