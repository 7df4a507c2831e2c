/*
 * apply clamps first, so under either curve -0.5 gives 0 and 2 gives 1.
 */
package dev.teldezo.domain.program;

/** Maps progress 0..1 onto 0..1. */
public enum Easing {
    LINEAR,
    EASE_IN_OUT;

    public double apply(double t) {
        double x = Math.max(0.0, Math.min(1.0, t));
        return switch (this) {
            case LINEAR -> x;
            // Smoothstep: 0.25 gives 0.15625 and 0.5 gives 0.5.
            case EASE_IN_OUT -> x * x * (3.0 - 2.0 * x);
        };
    }
}
