// Stand-in for Minecraft's net.minecraft.util.RandomSource: a seeded random source.
package net.minecraft.util;

import java.util.Random;

/**
 * A final class wrapping java.util.Random, unlike the game's interface.
 */
public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        random = new Random(seed);
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
