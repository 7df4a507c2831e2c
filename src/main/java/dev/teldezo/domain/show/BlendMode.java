/*
 * Combines two packed RGB ints channel by channel under one of six rules. It then moves from the
 * base toward that result by opacity, which is clamped to 0..1.
 */
package dev.teldezo.domain.show;

public enum BlendMode {
    NORMAL, ADD, MULTIPLY, MAX, MASK, SUBTRACT;

    public int apply(int base, int layer, double opacity) {
        double amount = Math.max(0.0, Math.min(1.0, opacity));
        // Zero opacity returns base untouched, so even MASK has no effect.
        if (amount <= 0.0) return base;
        int mixed = switch (this) {
            case NORMAL -> layer;
            case ADD -> perChannel(base, layer, (a, b) -> Math.min(255, a + b));
            case MULTIPLY -> perChannel(base, layer, (a, b) -> a * b / 255);
            case MAX -> perChannel(base, layer, Math::max);
            case MASK -> {
                // MASK takes only the layer's brightest channel as a level and scales the base by
                // it: layer 0x804020 gives level 128, so a base channel of 200 becomes 100.
                int level = Math.max(layer >>> 16 & 255, Math.max(layer >>> 8 & 255, layer & 255));
                yield perChannel(base, base, (a, ignored) -> a * level / 255);
            }
            case SUBTRACT -> perChannel(base, layer, (a, b) -> Math.max(0, a - b));
        };
        return amount >= 1.0 ? mixed : lerp(base, mixed, amount);
    }

    static int lerp(int from, int to, double amount) {
        return perChannel(from, to, (a, b) -> (int) Math.round(a + (b - a) * amount));
    }

    private interface ChannelOp {
        int apply(int a, int b);
    }

    private static int perChannel(int first, int second, ChannelOp op) {
        int red = op.apply(first >>> 16 & 255, second >>> 16 & 255);
        int green = op.apply(first >>> 8 & 255, second >>> 8 & 255);
        int blue = op.apply(first & 255, second & 255);
        // The 255 masks drop every bit above 24, so the result never carries an alpha byte.
        return red << 16 | green << 8 | blue;
    }
}
