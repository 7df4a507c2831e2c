package dev.teldezo.domain.color;

/** An opaque color of three 0..255 channels. */
public record RgbColor(int red, int green, int blue) {
    public static final RgbColor BLACK = new RgbColor(0, 0, 0);
    public static final RgbColor WHITE = new RgbColor(255, 255, 255);
    public static final RgbColor DIAGNOSTIC_RED = new RgbColor(255, 0, 0);

    public RgbColor {
        if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
            throw new IllegalArgumentException("Color channels must be between 0 and 255");
        }
    }

    /** Reads the low 24 bits as 0xRRGGBB; higher bits are ignored. */
    public static RgbColor fromPacked(int packed) {
        return new RgbColor((packed >> 16) & 0xFF, (packed >> 8) & 0xFF, packed & 0xFF);
    }

    /** Hue in turns, saturation and value in 0..1; the inverse of ColorPicker.toHsv. */
    public static RgbColor hsv(float hue, float saturation, float value) {
        double h = (hue - Math.floor(hue)) * 6.0;
        int sector = (int) Math.floor(h) % 6;
        double f = h - Math.floor(h);
        double s = clamp01(saturation);
        double v = clamp01(value);
        double p = v * (1 - s);
        double q = v * (1 - s * f);
        double t = v * (1 - s * (1 - f));
        return switch (sector) {
            case 0 -> of(v, t, p);
            case 1 -> of(q, v, p);
            case 2 -> of(p, v, t);
            case 3 -> of(p, q, v);
            case 4 -> of(t, p, v);
            default -> of(v, p, q);
        };
    }

    /** 0xRRGGBB, with no alpha. */
    public int packed() {
        return (red << 16) | (green << 8) | blue;
    }

    /** Linear blend toward other; t is clamped to 0..1. */
    public RgbColor lerp(RgbColor other, double t) {
        double k = clamp01(t);
        return new RgbColor(mix(red, other.red, k), mix(green, other.green, k), mix(blue, other.blue, k));
    }

    /** Every channel multiplied by factor, clamped to 0..255. */
    public RgbColor scale(double factor) {
        return new RgbColor(channel(red * factor), channel(green * factor), channel(blue * factor));
    }

    /** Share of full white this color draws: (r + g + b) / 765. */
    public double powerFraction() {
        return (red + green + blue) / 765.0;
    }

    private static RgbColor of(double r, double g, double b) {
        return new RgbColor(channel(r * 255), channel(g * 255), channel(b * 255));
    }

    private static int mix(int from, int to, double t) {
        return channel(from + (to - from) * t);
    }

    private static int channel(double value) {
        if (!(value > 0)) return 0;
        return (int) Math.min(255, Math.round(value));
    }

    private static double clamp01(double value) {
        return Double.isNaN(value) ? 0 : Math.max(0, Math.min(1, value));
    }
}
