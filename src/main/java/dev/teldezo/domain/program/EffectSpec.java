/*
 * Describes one animation as a validated record, with no nulls, speed in 0..64 and width above 0
 * up to 1. The solid factory builds a steady single-colour spec.
 */
package dev.teldezo.domain.program;

import dev.teldezo.domain.color.RgbColor;

import java.util.Objects;

/** Universal animation definition. */
public record EffectSpec(
        EffectType type,
        RgbColor primary,
        RgbColor secondary,
        double speed,
        double width,
        Easing easing
) {
    public EffectSpec {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(primary, "primary");
        Objects.requireNonNull(secondary, "secondary");
        Objects.requireNonNull(easing, "easing");
        if (!Double.isFinite(speed) || speed < 0.0 || speed > 64.0) {
            throw new IllegalArgumentException("Speed must be between 0 and 64");
        }
        if (!Double.isFinite(width) || width <= 0.0 || width > 1.0) {
            throw new IllegalArgumentException("Width must be greater than 0 and at most 1");
        }
    }

    /**
     * Speed, width and easing are set to values the constructor accepts, and SOLID uses only the
     * primary colour.
     */
    public static EffectSpec solid(RgbColor color) {
        return new EffectSpec(EffectType.SOLID, color, color, 1.0, 1.0, Easing.LINEAR);
    }
}
