/*
 * Movement settings clamped on construction: pan and tilt to -1..1, size and spread to 0..1, and
 * speed to 0..8. A type is required.
 */
package dev.teldezo.domain.show;

public record MovementSpec(MovementType type, double pan, double tilt, double size, double speed, double spread) {
    public static final MovementSpec HOME = new MovementSpec(MovementType.HOLD, 0.0, 0.0, 0.3, 1.0, 0.0);

    public MovementSpec {
        if (type == null) throw new IllegalArgumentException("Movement type is required");
        pan = clamp(pan, -1.0, 1.0);
        tilt = clamp(tilt, -1.0, 1.0);
        size = clamp(size, 0.0, 1.0);
        speed = clamp(speed, 0.0, 8.0);
        spread = clamp(spread, 0.0, 1.0);
    }

    static double clamp(double value, double minimum, double maximum) {
        // NaN or infinite input falls to the minimum, so a bad pan becomes -1 instead of
        // propagating.
        if (!Double.isFinite(value)) return minimum;
        return Math.max(minimum, Math.min(maximum, value));
    }
}
