/*
 * Pan and tilt target clamped to -1..1; non-finite values become -1.
 */
package dev.teldezo.domain.show;

public record FocusPosition(double pan, double tilt) {
    public FocusPosition {
        pan = MovementSpec.clamp(pan, -1.0, 1.0);
        tilt = MovementSpec.clamp(tilt, -1.0, 1.0);
    }
}
