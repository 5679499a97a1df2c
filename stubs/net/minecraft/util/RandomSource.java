// Stand-in of Minecraft's RandomSource (Minecraft is not served here): a seeded random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    float nextFloat();

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return random::nextFloat;
    }
}
