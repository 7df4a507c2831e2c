// Plain stand-in for Minecraft: misc helpers (time, make, OS).
package net.minecraft.util;


public final class Util {
    public static final long NANOS_PER_MILLI = 1_000_000L;
    /** Host hook: when set, getMillis()/getNanos() return this clock (in ms) instead of the system's. */
    public static java.util.function.LongSupplier hostMillis;

    public static long getMillis() { return hostMillis != null ? hostMillis.getAsLong() : System.nanoTime() / NANOS_PER_MILLI; }
}
