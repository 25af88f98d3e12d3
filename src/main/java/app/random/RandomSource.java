package app.random;

import java.util.Random;

/**
 * Random source which delegates to a java.util.Random.
 */
abstract public class RandomSource extends BaseRandom {

    /**
     * Subclasses supply the generator; every method below delegates to it.
     */
    public abstract Random getRandom();

    /**
     * Get the given number of upper bits of a random 32-bit int.
     */
    @Override
    public int nextMixedInt(int bitCount) {
        int nextInt = getRandom().nextInt();
        return RandomUtil.takeUpperBits(nextInt, bitCount);
    }

    @Override
    public double nextDouble() {
        return getRandom().nextDouble();
    }

    /**
     * Get a random 32-bit signed int.
     */
    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public int nextIntBelow(int bound) {
        // Result is in [0, bound); java.util.Random throws IllegalArgumentException when bound is
        // 0 or negative.
        return getRandom().nextInt(bound);
    }

    /**
     * Get a random 64-bit signed long.
     */
    @Override
    public long nextLong() {
        return getRandom().nextLong();
    }
}
