package dev.teldezo.domain.program;

import dev.teldezo.domain.color.RgbColor;
import org.junit.jupiter.api.Test;

import static dev.teldezo.domain.program.EffectType.*;
import static org.junit.jupiter.api.Assertions.*;

class ProgramEngineTest {
    static final Class<IllegalArgumentException> IAE = IllegalArgumentException.class;
    static final RgbColor P = new RgbColor(255, 0, 0), S = new RgbColor(0, 0, 255);
    static final int RED = 0xFF0000, BLUE = 0x0000FF, HALF = 0x800080, CYAN = 0x00FFFF;

    static EffectSpec fx(EffectType type, double speed, double width, Easing easing) {
        return new EffectSpec(type, P, S, speed, width, easing);
    }

    static EffectSpec fx(EffectType type, double width) { return fx(type, 1, width, Easing.LINEAR); }

    /** At 60 BPM a beat is 20 ticks. */
    static int at(EffectSpec effect, double beats, double position, int index) {
        return ProgramEngine.renderPixel(effect, Math.round(beats * 20), 0, 7L, 60, position, index);
    }

    static int at(EffectSpec effect, double beats, double position) { return at(effect, beats, position, 0); }

    @Test void renderSpreadsPixelsOverBothEndsSoResolutionDoesNotMatter() {
        var gradient = fx(GRADIENT, 1);
        int[] one = new int[1], three = new int[3], five = new int[5];
        for (int[] out : new int[][] {one, three, five}) ProgramEngine.render(gradient, 0, 0, 7L, 60, out);
        assertArrayEquals(new int[] {RED, HALF, BLUE}, three);
        assertEquals(three[1], five[2]);
        assertEquals(RED, one[0]); // a lone pixel sits at 0
        assertThrows(IAE, () -> ProgramEngine.render(gradient, 0, 0, 7L, 0, one));
    }

    @Test void phaseIsTheFractionOfBeatsTimesSpeed() {
        // 3.25 beats at speed 2 give phase 0.5, which COLOR_CYCLE shows as cyan.
        assertEquals(CYAN, at(fx(COLOR_CYCLE, 2, 1, Easing.LINEAR), 3.25, 0));
        // 1210 ticks at 120 BPM are 121 beats; at speed 0.5 the phase is 0.5.
        assertEquals(CYAN, ProgramEngine.renderPixel(fx(COLOR_CYCLE, 0.5, 1, Easing.LINEAR), 1210, 0, 0, 120, 0, 0));
        // Ticks before the epoch clamp to 0 beats; speed 0 freezes the phase at 0.
        assertEquals(RED, ProgramEngine.renderPixel(fx(COLOR_CYCLE, 2, 1, Easing.LINEAR), 5, 70, 0, 60, 0, 0));
        assertEquals(RED, at(fx(COLOR_CYCLE, 0, 1, Easing.LINEAR), 3.25, 0));
    }

    @Test void spatialFamiliesFollowPositionAndPhase() {
        var chase = fx(CHASE, 0.2); // band 0.2 wide around the phase, wrapping across the ends
        assertEquals(RED, at(chase, 0, 0.95));
        assertEquals(BLUE, at(chase, 0, 0.5)); assertEquals(RED, at(chase, 0.5, 0.55));
        assertEquals(RED, at(fx(WIPE, 1), 0.25, 0.2)); assertEquals(BLUE, at(fx(WIPE, 1), 0.25, 0.3));
        var comet = fx(COMET, 0.5); // head at the phase, eased tail behind it, wrapping past 0
        assertEquals(RED, at(comet, 0.5, 0.5)); assertEquals(HALF, at(comet, 0.5, 0.25));
        assertEquals(BLUE, at(comet, 0.5, 0.75)); assertEquals(0x990066, at(comet, 0.1, 0.9));
        var scanner = fx(SCANNER, 0.5); // triangle: head 0.5 at phase 0.25 and 0.75, 1 at phase 0.5
        assertEquals(RED, at(scanner, 0.25, 0.5)); assertEquals(RED, at(scanner, 0.5, 1.0));
        assertEquals(HALF, at(scanner, 0.75, 0.75));
        assertEquals(CYAN, at(fx(RAINBOW, 1), 0.25, 0.25)); // hue = position + phase
        assertEquals(0xD70028, at(fx(GRADIENT, 1, 1, Easing.EASE_IN_OUT), 0, 0.25)); // eased to 0.15625
        assertEquals(RED, at(fx(WAVE, 1), 0, 0.25)); assertEquals(BLUE, at(fx(WAVE, 1), 0, 0.75));
    }

    @Test void temporalFamiliesFollowPhaseAlone() {
        assertEquals(RED, at(fx(STROBE, 0.25), 0.2, 0.7)); assertEquals(BLUE, at(fx(STROBE, 0.25), 0.3, 0.7));
        assertEquals(RED, at(fx(ALARM, 1), 0.45, 0)); assertEquals(BLUE, at(fx(ALARM, 1), 0.55, 0));
        assertEquals(HALF, at(fx(PULSE, 1), 0, 0)); assertEquals(BLUE, at(fx(PULSE, 1), 0.25, 0));
        assertEquals(BLUE, at(fx(BREATHE, 1), 0, 0)); assertEquals(RED, at(fx(BREATHE, 1), 0.5, 0));
        var lightning = fx(LIGHTNING, 1); // same colour everywhere; lit only early in a slot
        assertEquals(RED, at(lightning, 0.1, 0, 0)); assertEquals(RED, at(lightning, 0.1, 0.9, 42));
        assertEquals(BLUE, at(lightning, 0.25, 0));
    }

    @Test void perPixelFamiliesKeyOffIndexAndSeed() {
        var theater = fx(THEATER, 1); // every third pixel, shifting 4 times per beat
        assertEquals(RED, at(theater, 0, 0.5, 3)); assertEquals(BLUE, at(theater, 0, 0.5, 2));
        assertEquals(RED, at(theater, 0.25, 0.5, 2));
        var sparkle = fx(SPARKLE, 0.3);
        int lit = 0;
        for (int i = 0; i < 2000; i++) {
            if (at(sparkle, 1, 0, i) == RED) lit++;
            assertEquals(at(sparkle, 1, 0, i), at(sparkle, 1, 1, i));
        }
        assertEquals(600, lit, 60); // width is the lit fraction
        assertNotEquals(ProgramEngine.noise(5, 9, 3), ProgramEngine.noise(5, 9, 4));
        // FIRE with width 0.6 keeps the coolest pixels at 40% brightness.
        var fire = new EffectSpec(FIRE, RgbColor.WHITE, RgbColor.WHITE, 1, 0.6, Easing.LINEAR);
        int dimmest = 255;
        for (int i = 0; i < 500; i++) dimmest = Math.min(dimmest, at(fire, 0, 0, i) & 0xFF);
        assertTrue(dimmest >= 102 && dimmest < 110, "dimmest fire pixel " + dimmest);
    }

    @Test void outOfRangeInputsAreRejected() {
        assertThrows(IAE, () -> fx(SCANNER, 0)); // SCANNER, WAVE and COMET divide by width
        assertThrows(IAE, () -> fx(SOLID, 65, 1, Easing.LINEAR));
        var solid = EffectSpec.solid(P);
        assertThrows(IAE, () -> ProgramEngine.renderPixel(solid, 0, 0, 0, 1001, 0, 0));
        assertThrows(IAE, () -> ProgramEngine.renderPixel(solid, 0, 0, 0, 60, 1.5, 0));
        assertThrows(IAE, () -> ProgramEngine.renderPixel(solid, 0, 0, 0, 60, 0.5, -1));
        assertEquals(RED, ProgramEngine.renderPixel(solid, 0, 0, 0, 1000, 1, 0));
    }
}
