// Plain stand-in for Minecraft: small maths helpers.
package net.minecraft.util;

public final class Mth {
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
}
