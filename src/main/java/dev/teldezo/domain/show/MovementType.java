/*
 * Movement patterns; HOLD keeps the spec's base pan and tilt unchanged.
 */
package dev.teldezo.domain.show;

public enum MovementType {
    HOLD, CIRCLE, FIGURE_EIGHT, PAN_SWEEP, TILT_SWEEP, BALLYHOO, FAN, WAVE, RANDOM
}
