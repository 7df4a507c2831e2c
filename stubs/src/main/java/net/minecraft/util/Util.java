// Plain stand-in for Minecraft: misc helpers (time, make, OS).
package net.minecraft.util;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Util {
    public static final long NANOS_PER_MILLI = 1_000_000L;
    /** Host hook: when set, getMillis()/getNanos() return this clock (in ms) instead of the system's. */
    public static java.util.function.LongSupplier hostMillis;

    private Util() {}

    public static long getMillis() { return hostMillis != null ? hostMillis.getAsLong() : System.nanoTime() / NANOS_PER_MILLI; }
    public static long getNanos() { return hostMillis != null ? hostMillis.getAsLong() * NANOS_PER_MILLI : System.nanoTime(); }
    public static long getEpochMillis() { return System.currentTimeMillis(); }
    public static <T> T make(Supplier<T> s) { return s.get(); }
    public static <T> T make(T v, Consumer<? super T> init) { init.accept(v); return v; }
    public static String makeDescriptionId(String type, net.minecraft.resources.Identifier id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        return name.contains("win") ? OS.WINDOWS : name.contains("mac") ? OS.OSX : name.contains("linux") || name.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    public enum OS { LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN }
}
