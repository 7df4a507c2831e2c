package dev.teldezo.domain.pattern;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectSpec;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.smarthome.SmartLightingState;

import java.util.Objects;

/**
 * A named effect preset: a full effect description — effect type, both colors, speed, width, easing, and
 * animation timing — reusable by name.
 *
 * <p>{@code key} is the normalized lookup name (see {@link PatternLibrary#key}); {@code builtIn} patterns
 * are seeded and immutable — they can be applied and duplicated but not edited, renamed, or deleted.
 */
public record SmartPattern(String key, String name, boolean builtIn, EffectType effect,
                           RgbColor primary, RgbColor secondary, double speed, double width,
                           Easing easing, int beatsPerMinute) {
    /**
     * The speed and width ranges match EffectSpec, so toEffectSpec never throws for a constructed
     * pattern. Beats per minute of 20..400 lies inside the engine's accepted range of above 0 up
     * to 1000.
     */
    public SmartPattern {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(effect, "effect");
        Objects.requireNonNull(primary, "primary");
        Objects.requireNonNull(secondary, "secondary");
        Objects.requireNonNull(easing, "easing");
        if (!Double.isFinite(speed) || speed < 0.0 || speed > 64.0) {
            throw new IllegalArgumentException("Speed must be between 0 and 64");
        }
        // Zero width is rejected because SCANNER, WAVE and COMET divide by it.
        if (!Double.isFinite(width) || width <= 0.0 || width > 1.0) {
            throw new IllegalArgumentException("Width must be greater than 0 and at most 1");
        }
        if (beatsPerMinute < 20 || beatsPerMinute > 400) {
            throw new IllegalArgumentException("Beats per minute must be between 20 and 400");
        }
    }

    /** The universal effect description of this pattern. */
    public EffectSpec toEffectSpec() {
        return new EffectSpec(effect, primary, secondary, speed, width, easing);
    }

    /** Apply onto a zone as a lighting state: effect type + colors + speed + width + easing + the pattern's own timing. */
    public SmartLightingState toLightingState() {
        // Colors, effect, beats per minute, speed, width and easing come from this pattern; the
        // remaining slots are passed as null.
        return new SmartLightingState(null, primary, secondary, null, effect, beatsPerMinute,
                null, speed, width, easing);
    }

    /** A copy under a new name and key — the duplicate/rename bases (built‑ins never carry through). */
    public SmartPattern withName(String newKey, String newName) {
        // builtIn is always set to false, whatever this pattern's own flag is.
        return new SmartPattern(newKey, newName, false, effect, primary, secondary, speed, width,
                easing, beatsPerMinute);
    }
}
