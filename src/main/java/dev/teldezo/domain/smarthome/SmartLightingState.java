/*
 * Describes a lighting setting whose ten components are each nullable, where null means the value
 * comes from a broader layer. INHERIT has every component null, so layering it over a state yields
 * an equal state. over merges two layers field by field, and the OrDefault helpers fill in
 * defaults and clamp values for a resolved state.
 */
package dev.teldezo.domain.smarthome;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectType;

public record SmartLightingState(Boolean enabled, RgbColor primary, RgbColor secondary, Double brightness,
                                 EffectType effect, Integer beatsPerMinute, Integer transitionTicks,
                                 Double speed, Double width, Easing easing) {
    public static final double DEFAULT_SPEED = 1.0;
    public static final double DEFAULT_WIDTH = 0.18;
    public static final Easing DEFAULT_EASING = Easing.EASE_IN_OUT;
    public static final SmartLightingState INHERIT = new SmartLightingState(null, null, null, null, null, null, null, null, null, null);

    /**
     * Field by field, this state's non-null value wins, otherwise the broader one's. E.g.
     * brightness 0.5 over a state with brightness 1.0 and a red primary gives 0.5 and red. broader
     * is dereferenced for each field that is null here.
     */
    public SmartLightingState over(SmartLightingState broader) {
        return new SmartLightingState(
                enabled != null ? enabled : broader.enabled,
                primary != null ? primary : broader.primary,
                secondary != null ? secondary : broader.secondary,
                brightness != null ? brightness : broader.brightness,
                effect != null ? effect : broader.effect,
                beatsPerMinute != null ? beatsPerMinute : broader.beatsPerMinute,
                transitionTicks != null ? transitionTicks : broader.transitionTicks,
                speed != null ? speed : broader.speed,
                width != null ? width : broader.width,
                easing != null ? easing : broader.easing
        );
    }

    public SmartLightingState withEnabled(boolean enabled) {
        return new SmartLightingState(enabled, primary, secondary, brightness, effect, beatsPerMinute, transitionTicks, speed, width, easing);
    }

    public double speedOrDefault() {
        // Clamps to 0-64, so 100 becomes 64 and -2 becomes 0; null gives 1.0.
        return speed == null ? DEFAULT_SPEED : Math.max(0.0, Math.min(64.0, speed));
    }

    public double widthOrDefault() {
        // Clamps to 0.001-1, so a width of 0 becomes 0.001; null gives 0.18.
        var value = width == null ? DEFAULT_WIDTH : width;
        return Math.max(0.001, Math.min(1.0, value));
    }

    public Easing easingOrDefault() {
        return easing == null ? DEFAULT_EASING : easing;
    }
}
