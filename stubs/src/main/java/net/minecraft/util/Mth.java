// Plain stand-in for Minecraft: small maths helpers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2.0F;
    public static final float TWO_PI = PI * 2.0F;
    public static final float DEG_TO_RAD = PI / 180.0F;
    public static final float RAD_TO_DEG = 180.0F / PI;
    public static final float EPSILON = 1.0E-5F;

    private Mth() {}

    public static float sin(double v) { return (float) Math.sin(v); }
    public static float cos(double v) { return (float) Math.cos(v); }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    public static int floor(float v) { return (int) Math.floor(v); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static long lfloor(double v) { return (long) Math.floor(v); }
    public static int ceil(float v) { return (int) Math.ceil(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static long clamp(long v, long min, long max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static double clampedLerp(double a, double b, double t) { return t < 0 ? a : t > 1 ? b : lerp(t, a, b); }
    public static float clampedLerp(float t, float a, float b) { return t < 0 ? a : t > 1 ? b : lerp(t, a, b); }
    public static float abs(float v) { return Math.abs(v); }
    public static int abs(int v) { return Math.abs(v); }
    public static boolean equal(float a, float b) { return Math.abs(b - a) < EPSILON; }
    public static boolean equal(double a, double b) { return Math.abs(b - a) < EPSILON; }
    public static int positiveModulo(int a, int b) { return Math.floorMod(a, b); }
    public static float positiveModulo(float a, float b) { return (a % b + b) % b; }
    public static double positiveModulo(double a, double b) { return (a % b + b) % b; }
    public static float wrapDegrees(float v) { float r = v % 360.0F; if (r >= 180.0F) r -= 360.0F; if (r < -180.0F) r += 360.0F; return r; }
    public static double wrapDegrees(double v) { double r = v % 360.0; if (r >= 180.0) r -= 360.0; if (r < -180.0) r += 360.0; return r; }
    public static int wrapDegrees(int v) { int r = v % 360; if (r >= 180) r -= 360; if (r < -180) r += 360; return r; }
    public static float degreesDifference(float a, float b) { return wrapDegrees(b - a); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static int lerpInt(float t, int a, int b) { return a + floor(t * (b - a)); }
    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
    public static double inverseLerp(double v, double a, double b) { return (v - a) / (b - a); }
    public static float inverseLerp(float v, float a, float b) { return (v - a) / (b - a); }
    public static double map(double v, double a0, double a1, double b0, double b1) { return lerp(inverseLerp(v, a0, a1), b0, b1); }
    public static float map(float v, float a0, float a1, float b0, float b1) { return lerp(inverseLerp(v, a0, a1), b0, b1); }
    public static double clampedMap(double v, double a0, double a1, double b0, double b1) { return clampedLerp(b0, b1, inverseLerp(v, a0, a1)); }
    public static float clampedMap(float v, float a0, float a1, float b0, float b1) { return clampedLerp(inverseLerp(v, a0, a1), b0, b1); }
    public static int sign(double v) { return v == 0.0 ? 0 : v > 0.0 ? 1 : -1; }
    public static float square(float v) { return v * v; }
    public static double square(double v) { return v * v; }
    public static int square(int v) { return v * v; }
    public static long square(long v) { return v * v; }
    public static double lengthSquared(double x, double y) { return x * x + y * y; }
    public static double length(double x, double y) { return Math.sqrt(x * x + y * y); }
    public static double lengthSquared(double x, double y, double z) { return x * x + y * y + z * z; }
    public static double length(double x, double y, double z) { return Math.sqrt(x * x + y * y + z * z); }
    public static float frac(float v) { return v - floor(v); }
    public static double frac(double v) { return v - lfloor(v); }
    public static int smallestEncompassingPowerOfTwo(int v) { int r = v - 1; r |= r >> 1; r |= r >> 2; r |= r >> 4; r |= r >> 8; r |= r >> 16; return r + 1; }
    public static boolean isPowerOfTwo(int v) { return v != 0 && (v & v - 1) == 0; }
    public static int ceillog2(int v) { return 32 - Integer.numberOfLeadingZeros(Math.max(v, 1) - 1); }
    public static int log2(int v) { return ceillog2(v) - (isPowerOfTwo(v) ? 0 : 1); }
    public static int roundToward(int v, int step) { return (v + step - 1) / step * step; }
    public static int positiveCeilDiv(int a, int b) { return -Math.floorDiv(-a, b); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static float invSqrt(float v) { return 1.0F / (float) Math.sqrt(v); }
    public static double invSqrt(double v) { return 1.0 / Math.sqrt(v); }
    public static int hsvToRgb(float h, float s, float v) {
        int i = (int) (h * 6.0F) % 6;
        float f = h * 6.0F - (int) (h * 6.0F), p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float r, g, b;
        switch (i) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return clamp((int) (r * 255), 0, 255) << 16 | clamp((int) (g * 255), 0, 255) << 8 | clamp((int) (b * 255), 0, 255);
    }
    public static int color(float r, float g, float b) { return (int) (r * 255) << 16 | (int) (g * 255) << 8 | (int) (b * 255); }
    public static long getSeed(int x, int y, int z) { long l = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y; l = l * l * 42317861L + l * 11L; return l >> 16; }
}
