// Plain stand-in for Minecraft: a seedable random source (java.util.Random underneath).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return new Impl(new Random()); }
    static RandomSource create(long seed) { return new Impl(new Random(seed)); }

    final class Impl implements RandomSource {
        private final Random random;
        Impl(Random random) { this.random = random; }
    }
}
