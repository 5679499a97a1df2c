// Stand-in of Minecraft's ChunkPos (Minecraft is not served here): a chunk's column, packed in a long.
package net.minecraft.world.level;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >> 32));
    }

    public static long asLong(int x, int z) { return (x & 0xFFFFFFFFL) | ((long) z << 32); }
}
