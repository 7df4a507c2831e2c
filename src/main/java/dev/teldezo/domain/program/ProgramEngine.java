package dev.teldezo.domain.program;

import dev.teldezo.domain.color.RgbColor;

import java.util.Objects;

/** Stateless deterministic renderer.
 *
 * Every effect is defined over a NORMALIZED position p ∈ [0, 1] and normalized
 * time — never over a pixel count. A spatial effect sampled at different
 * resolutions therefore reads the same.
 *
 * TIME is in beats: elapsed ticks are converted to beats from the given BPM,
 * and the effect phase is the fractional part of beats times speed.
 */
public final class ProgramEngine {
    private ProgramEngine() {}

    public static void render(EffectSpec effect, long worldTick, long epochTick, long seed, double beatsPerMinute, int[] output) {
        Objects.requireNonNull(effect, "effect");
        Objects.requireNonNull(output, "output");
        // Empty output returns before the BPM check, so a bad BPM is not reported in that case.
        if (output.length == 0) return;
        validateBeatsPerMinute(beatsPerMinute);
        double beats = elapsedBeats(worldTick, epochTick, beatsPerMinute);
        for (int i = 0; i < output.length; i++) {
            // Spread pixels evenly across 0..1, both ends included.
            double position = output.length == 1 ? 0.0 : (double) i / (output.length - 1);
            output[i] = colorAt(effect, beats, position, i, seed).packed();
        }
    }

    /** One colour along the effect at normalized `position` (0..1). `pixelIndex`
     * only matters to the per-pixel families (SPARKLE, FIRE, TWINKLE, THEATER);
     * every other family is a pure function of position and time. */
    public static int renderPixel(EffectSpec effect, long worldTick, long epochTick, long seed, double beatsPerMinute, double position, int pixelIndex) {
        Objects.requireNonNull(effect, "effect");
        validateBeatsPerMinute(beatsPerMinute);
        if (!Double.isFinite(position) || position < 0 || position > 1) throw new IllegalArgumentException("Pixel position must be between 0 and 1");
        if (pixelIndex < 0) throw new IllegalArgumentException("Pixel index must not be negative");
        double beats = elapsedBeats(worldTick, epochTick, beatsPerMinute);
        return colorAt(effect, beats, position, pixelIndex, seed).packed();
    }

    private static double elapsedBeats(long worldTick, long epochTick, double beatsPerMinute) {
        // Ticks before the epoch clamp to 0 beats. Example: 1200 ticks at 120 BPM give 120 beats.
        double elapsedTicks = Math.max(0, worldTick - epochTick);
        return elapsedTicks * beatsPerMinute / 1200.0;
    }

    private static void validateBeatsPerMinute(double beatsPerMinute) {
        if (!Double.isFinite(beatsPerMinute) || beatsPerMinute <= 0 || beatsPerMinute > 1000) {
            throw new IllegalArgumentException("BPM must be greater than 0 and at most 1000");
        }
    }

    /** A field element is addressed by (position, index). Position decides WHERE
     * a travelling pattern is (continuous, so motion has no steps); index decides
     * WHICH element it is (discrete, so a random family keys its pseudo-randomness
     * off it). Animation TIME is read from the beat inside, never from either. */
    private static RgbColor colorAt(EffectSpec effect, double beats, double position, int index, long seed) {
        // Phase lies in [0, 1). Example: 3.25 beats at speed 2 give 6.5, so the phase is 0.5;
        // speed 0 freezes it at 0.
        double phase = fractional(beats * effect.speed());
        return switch (effect.type()) {
            case SOLID -> effect.primary();
            case GRADIENT -> effect.primary().lerp(effect.secondary(), effect.easing().apply(position));
            case RAINBOW -> RgbColor.hsv((float) fractional(position + phase), 1f, 1f);
            // Circular distance lets the lit band, `width` wide in total, wrap across both ends of
            // the strip.
            case CHASE -> circularDistance(position, phase) <= effect.width() / 2.0
                    ? effect.primary() : effect.secondary();
            case PULSE -> effect.primary().lerp(effect.secondary(), effect.easing()
                    .apply((Math.sin(phase * Math.PI * 2) + 1) / 2));
            // Each pixel redraws 8 times per beat at speed 1, and width is the expected lit
            // fraction.
            case SPARKLE -> splitMix(index, (long) Math.floor(beats * effect.speed() * 8), seed)
                    < effect.width() ? effect.primary() : effect.secondary();
            case WIPE -> position <= effect.easing().apply(phase) ? effect.primary() : effect.secondary();
            case STROBE -> phase < effect.width() ? effect.primary() : effect.secondary();
            case ALARM -> phase < 0.5 ? effect.primary() : effect.secondary();
            case COMET -> comet(effect, phase, position);
            case SCANNER -> {
                // This is a triangle wave: the head runs from 0 to 1 and back once per cycle.
                double head = 1.0 - Math.abs(phase * 2.0 - 1.0);
                double glow = Math.max(0.0, 1.0 - Math.abs(position - head) / effect.width());
                yield effect.secondary().lerp(effect.primary(), effect.easing().apply(glow));
            }
            case FIRE -> fire(effect, beats, index, seed);
            case TWINKLE -> twinkle(effect, beats, index, seed);
            case BREATHE -> effect.secondary().lerp(effect.primary(), breath(phase));
            case WAVE -> effect.secondary().lerp(effect.primary(), effect.easing().apply(
                    (Math.sin((position / effect.width() - phase) * Math.PI * 2) + 1) / 2));
            // Every third pixel is lit, and the pattern shifts 4 times per beat at speed 1.
            // floorMod keeps the residue non-negative.
            case THEATER -> Math.floorMod(index + (long) Math.floor(beats * effect.speed() * 4), 3L) == 0L
                    ? effect.primary() : effect.secondary();
            case COLOR_CYCLE -> RgbColor.hsv((float) phase, 1f, 1f);
            case LIGHTNING -> lightning(effect, beats, seed);
        };
    }

    /** Bright head with an eased tail of length `width` trailing it — the head
     * sweeps and the tail is sampled behind it along the same continuous axis. */
    private static RgbColor comet(EffectSpec effect, double phase, double position) {
        // This is the distance behind the head, wrapping past 0, so the tail continues from the
        // far end.
        double behind = fractional(phase - position);
        if (behind > effect.width()) return effect.secondary();
        return effect.primary().lerp(effect.secondary(), effect.easing().apply(behind / effect.width()));
    }

    /** Flame: per-pixel noise heat read at TWO frames and faded between, so the
     * flame drifts smoothly instead of stepping at the noise frame rate. `width`
     * sets how dark the coolest pixels get. */
    private static RgbColor fire(EffectSpec effect, double beats, int index, long seed) {
        // Speed is floored at 0.05 so the flame still drifts at speed 0.
        double frames = beats * Math.max(0.05, effect.speed()) * 6.0;
        long frame = (long) Math.floor(frames);
        double blend = frames - frame;
        double heat = splitMix(index, frame, seed) * (1 - blend) + splitMix(index, frame + 1, seed) * blend;
        // Example: width 0.6 makes heat-0 pixels primary at 40% brightness, while heat 1 is
        // secondary at full brightness.
        double floor = 1.0 - effect.width();
        return effect.primary().lerp(effect.secondary(), heat)
                .scale(floor + (1 - floor) * heat);
    }

    /** Persistent lights that swell on their own: each index is kept or dropped by
     * a fixed density check against `width`, then rides its own offset sine wave. */
    private static RgbColor twinkle(EffectSpec effect, double beats, int index, long seed) {
        // Time-based frames are never negative, so frames -1 and -2 give each index a fixed
        // membership and offset.
        if (splitMix(index, -1, seed) >= effect.width()) return effect.secondary();
        double offset = splitMix(index, -2, seed);
        double wave = Math.sin((beats * effect.speed() * 0.5 + offset) * Math.PI * 2);
        // Only the positive half of the sine glows, squared, so each light stays dark for half its
        // cycle.
        double glow = wave <= 0 ? 0 : wave * wave;
        return effect.secondary().lerp(effect.primary(), effect.easing().apply(glow));
    }

    /** Exponential-sine breath curve, normalized to 0..1. */
    private static double breath(double phase) {
        double value = Math.exp(Math.sin(phase * Math.PI * 2 - Math.PI / 2));
        // exp of a sine spans a fixed range, and this offset and divisor map it onto 0..1. They
        // must change if the curve changes.
        return (value - 0.36787944117144233D) / 2.3504023872876028D;
    }

    /** Each time slot flashes with a chance of `width`, flickering during its first 35%. */
    private static RgbColor lightning(EffectSpec effect, double beats, long seed) {
        // There are two slots per beat at speed 1, and every pixel gets the same color.
        double slots = beats * Math.max(0.05, effect.speed()) * 2.0;
        long slot = (long) Math.floor(slots);
        // The altered seed keeps these draws from matching the values other families read for
        // index 0.
        if (splitMix(0, slot, seed ^ 0x5deece66dL) >= effect.width()) return effect.secondary();
        double within = slots - slot;
        int flicker = (int) Math.floor(within * 12.0);
        // The slot is lit on twelfths 0, 2 and 4, giving three flashes, and is dark for the rest
        // of it.
        boolean lit = within < 0.35 && (flicker % 2 == 0);
        return lit ? effect.primary() : effect.secondary();
    }

    private static double fractional(double value) {
        return value - Math.floor(value);
    }

    private static double circularDistance(double first, double second) {
        double distance = Math.abs(first - second);
        return Math.min(distance, 1.0 - distance);
    }

    /** The pure pseudo-random value in 0..1 the random effect families read,
     * keyed by index, frame and seed. */
    public static double noise(int index, long frame, long seed) {
        return splitMix(index, frame, seed);
    }

    /** Splitmix64-style deterministic threshold without mutable, shared generators. */
    private static double splitMix(int index, long frame, long seed) {
        // There is no shared generator state, so equal index, frame and seed always give the same
        // value.
        long value = seed ^ (index * 0x9e3779b97f4a7c15L) ^ (frame * 0xd1b54a32d192ed03L);
        value ^= value >>> 30;
        value *= 0xbf58476d1ce4e5b9L;
        value ^= value >>> 27;
        value *= 0x94d049bb133111ebL;
        value ^= value >>> 31;
        // The top 53 bits are scaled into [0, 1).
        return (value >>> 11) * 0x1.0p-53;
    }
}
