// Stand-in of Minecraft's RandomState (Minecraft is not served here): the level's seeded generation state.
package net.minecraft.world.level.levelgen;

public final class RandomState {
    private final long seed;

    public RandomState(long seed) { this.seed = seed; }

    public long seed() { return seed; }
}
