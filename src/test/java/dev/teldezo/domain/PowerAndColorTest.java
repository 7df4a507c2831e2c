/*
 * Checks the power budget helpers: demandPerTick adds a controller tier's idle draw to each
 * pixel's share of a full-white cost scaled by brightness, and suppliedBrightness turns the power
 * on hand back into a brightness once idle is paid.
 */
package dev.teldezo.domain;

import dev.teldezo.domain.network.ControllerTier;
import org.junit.jupiter.api.Test;

import static dev.teldezo.domain.power.PowerBudget.*;
import static org.junit.jupiter.api.Assertions.*;

class PowerAndColorTest {
    static final Class<IllegalArgumentException> IAE = IllegalArgumentException.class;

    @Test void demandIsIdlePlusEachPixelsShareOfFullWhite() {
        // ADVANCED idles at 2; cost 10 at brightness 0.5 for white (alpha ignored) and grey 0x555555 (1/3).
        assertEquals(2 + 5 + 5 / 3.0, demandPerTick(ControllerTier.ADVANCED,
                new int[] {0xFFFFFFFF, 0x555555}, 0.5, 10), 1e-9);
        // With no pixels the demand is only the idle draw, so BASIC idles at 1.
        assertEquals(1.0, demandPerTick(ControllerTier.BASIC, new int[0], 1, 10));
        // Brightness above 1 is rejected, as are a negative full-white cost and a null tier.
        assertThrows(IAE, () -> demandPerTick(ControllerTier.BASIC, new int[0], 1.5, 10));
        assertThrows(IAE, () -> demandPerTick(ControllerTier.BASIC, new int[0], 1, -1));
        assertThrows(IAE, () -> demandPerTick(null, new int[0], 1, 1));
    }

    @Test void suppliedBrightnessSpreadsWhatIsLeftAfterIdle() {
        // (12 - 2) / 20 gives 0.5 of full brightness.
        assertEquals(0.5, suppliedBrightness(12, 2, 20));
        assertEquals(0.0, suppliedBrightness(2, 2, 20));
        // A zero cost with any power left over gives full brightness.
        assertEquals(1.0, suppliedBrightness(3, 2, 0));
        // (100 - 2) / 20 would be 4.9, so the result is capped at 1.
        assertEquals(1.0, suppliedBrightness(100, 2, 20));
    }
}
