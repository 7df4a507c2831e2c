/*
 * Lists the effect families, and ProgramEngine's colorAt switch handles every one.
 */
package dev.teldezo.domain.program;

public enum EffectType {
    SOLID, GRADIENT, RAINBOW, CHASE, PULSE, SPARKLE, WIPE, STROBE, ALARM,
    COMET, SCANNER, FIRE, TWINKLE, BREATHE, WAVE, THEATER, COLOR_CYCLE, LIGHTNING
}
