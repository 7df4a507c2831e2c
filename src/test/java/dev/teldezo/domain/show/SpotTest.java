package dev.teldezo.domain.show;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SpotTest {
    static void aim(double pan, double tilt, double x, double y, double z, double panRange, double tiltRange) {
        assertArrayEquals(new double[] {pan, tilt}, SpotAim.solve(x, y, z, panRange, tiltRange), 1e-9);
    }

    @Test void aimUsesTheNaturalSolutionWhenItFits() {
        aim(0.25, 2 / 3.0, 1, 0, 1, 180, 135); // pan 45° of 180, tilt 90° from +Y of 135
        aim(0, 0, 0, 5, 0, 180, 135);          // straight up: pan undefined, set to 0
    }

    @Test void aimFlipsOrClampsWhenTheNaturalSolutionDoesNot() {
        aim(0, -2 / 3.0, 0, 0, -1, 90, 135);   // behind: pan + π with negated tilt
        aim(0, 1, 0, -1, 0, 180, 135);         // straight down is past the tilt range
        aim(0, 0, 0, 0, 0, 180, 135);          // no direction aims at centre, as does an empty range:
        aim(0, 0, 1, 0, 0, 0, 135);
    }

    @Test void packUsesTheDocumentedBitLayout() {
        // pan 63-48, tilt 47-32, dimmer 31-24, zoom 23-16, gobo 15-8, strobe 7-0; 0.5 rounds to 128.
        assertEquals(0x0000_FFFF_FF00_0380L, new SpotAttributes(-1, 1, 1, 0, 3, 0.5).pack());
    }

    @Test void unpackInvertsPackWithinOneStep() {
        var back = SpotAttributes.unpack(new SpotAttributes(0.3, -0.7, 0.5, 0.25, 7, 1).pack());
        assertArrayEquals(new double[] {0.3, -0.7}, new double[] {back.pan(), back.tilt()}, 1 / 32767.5);
        assertArrayEquals(new double[] {0.5, 0.25, 1}, new double[] {back.dimmer(), back.zoom(), back.strobe()}, 1 / 255.0);
        assertEquals(7, back.gobo());
        assertEquals(0, SpotAttributes.unpack(SpotAttributes.HOME.pack()).pan(), 2e-5); // 0 comes back as ~0.000015
    }

    @Test void lerpBlendsContinuousValuesAndSwitchesGoboAndStrobeAtHalfway() {
        var from = new SpotAttributes(-1, 0, 0, 0, 1, 0); var to = new SpotAttributes(1, 1, 1, 1, 5, 1);
        assertEquals(new SpotAttributes(-0.5, 0.25, 0.25, 0.25, 1, 0), from.lerp(to, 0.25));
        assertEquals(new SpotAttributes(0, 0.5, 0.5, 0.5, 5, 1), from.lerp(to, 0.5));
        assertEquals(to, from.lerp(to, 2)); // never extrapolates
    }
}
