package dev.teldezo.domain;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.network.CableTier;
import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.domain.network.ControllerTier;
import dev.teldezo.domain.program.Easing;
import org.junit.jupiter.api.Test;

import java.util.EnumSet;
import java.util.function.Predicate;

import static dev.teldezo.domain.network.CableTier.*;
import static dev.teldezo.domain.power.PowerBudget.*;
import static dev.teldezo.domain.network.ControllerMode.*;
import static org.junit.jupiter.api.Assertions.*;

class PowerAndColorTest {
    static final Class<IllegalArgumentException> IAE = IllegalArgumentException.class;

    /** Same as client/console/ColorPicker.toHsv, which RgbColor.hsv must invert. */
    static float[] toHsv(int r, int g, int b) {
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float d = max - min, h = 0f;
        if (max != min) h = (max == r ? (g - b) / d + (g < b ? 6f : 0f) : max == g ? (b - r) / d + 2f : (r - g) / d + 4f) / 6f;
        return new float[] {h, max == 0 ? 0f : d / max, max / 255f};
    }

    @Test void channelsAreCheckedPackedInTheLow24BitsAndWeighedAgainstWhite() {
        assertThrows(IAE, () -> new RgbColor(256, 0, 0));
        assertThrows(IAE, () -> new RgbColor(0, 0, -1));
        assertEquals(new RgbColor(0x12, 0x34, 0x56), RgbColor.fromPacked(0xAB123456));
        assertEquals(0x123456, RgbColor.fromPacked(0xFF123456).packed());
        assertEquals(0.4, new RgbColor(255, 51, 0).powerFraction(), 1e-12); // (r + g + b) / 765
    }

    @Test void hsvInvertsColorPickerToHsv() {
        assertArrayEquals(new float[] {0.084f, 1, 1}, toHsv(255, 128, 0), 0.001f);
        int[][] colors = {{255, 128, 0}, {128, 255, 0}, {0, 255, 128}, {0, 128, 255}, {128, 0, 255}, {255, 0, 128},
                {10, 20, 30}, {200, 200, 200}, {0, 0, 0}};
        for (int[] c : colors) {
            float[] hsv = toHsv(c[0], c[1], c[2]);
            assertEquals(new RgbColor(c[0], c[1], c[2]), RgbColor.hsv(hsv[0], hsv[1], hsv[2]));
        }
        assertEquals(RgbColor.hsv(0.25f, 1, 1), RgbColor.hsv(1.25f, 1, 1)); // hue is in turns
        assertEquals(RgbColor.WHITE, RgbColor.hsv(0.3f, -1, 2)); // saturation and value clamp to 0..1
    }

    @Test void easeInOutIsSmoothstepAndInputIsClamped() {
        assertEquals(0.15625, Easing.EASE_IN_OUT.apply(0.25));
        assertEquals(0.5, Easing.EASE_IN_OUT.apply(0.5));
        assertEquals(1.0, Easing.EASE_IN_OUT.apply(3)); // input is clamped
    }

    @Test void cableTiersCompareByStrength() {
        assertEquals(COPPER, CableTier.weakest(PHOTONIC, COPPER));
        assertEquals(COPPER, CableTier.weakest(COPPER, PHOTONIC));
        assertTrue(SHIELDED.supports(COPPER) && SHIELDED.supports(SHIELDED));
        assertFalse(SHIELDED.supports(PHOTONIC));
    }

    @Test void controllerModePredicates() {
        assertEquals(EnumSet.of(CREATIVE), modes(ControllerMode::ignoresGameplayLimits));
        assertEquals(EnumSet.of(SCREEN), modes(ControllerMode::isScreen));
        assertEquals(EnumSet.of(SMART_HOME, WIRELESS_SMART_HOME), modes(ControllerMode::isSmartHome));
        assertEquals(EnumSet.of(WIRELESS_SMART_HOME), modes(ControllerMode::supportsWirelessRemote));
    }

    static EnumSet<ControllerMode> modes(Predicate<ControllerMode> predicate) {
        var result = EnumSet.noneOf(ControllerMode.class);
        for (var mode : ControllerMode.values()) if (predicate.test(mode)) result.add(mode);
        return result;
    }

    @Test void demandIsIdlePlusEachPixelsShareOfFullWhite() {
        // ADVANCED idles at 2; cost 10 at brightness 0.5 for white (alpha ignored) and grey 0x555555 (1/3).
        assertEquals(2 + 5 + 5 / 3.0, demandPerTick(ControllerTier.ADVANCED,
                new int[] {0xFFFFFFFF, 0x555555}, 0.5, 10), 1e-9);
        assertEquals(1.0, demandPerTick(ControllerTier.BASIC, new int[0], 1, 10));
        assertThrows(IAE, () -> demandPerTick(ControllerTier.BASIC, new int[0], 1.5, 10));
        assertThrows(IAE, () -> demandPerTick(ControllerTier.BASIC, new int[0], 1, -1));
        assertThrows(IAE, () -> demandPerTick(null, new int[0], 1, 1));
    }

    @Test void suppliedBrightnessSpreadsWhatIsLeftAfterIdle() {
        assertEquals(0.5, suppliedBrightness(12, 2, 20));
        assertEquals(0.0, suppliedBrightness(2, 2, 20));
        assertEquals(1.0, suppliedBrightness(3, 2, 0));
        assertEquals(1.0, suppliedBrightness(100, 2, 20));
    }
}
