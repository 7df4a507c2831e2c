/*
 * Computes how much energy a lit strip needs each tick and how much of its brightness a limited
 * energy pool can cover, using static methods that keep no state. A caller gets the total from
 * demandPerTick, then passes the available energy, the idle cost and the pixel share of that
 * demand to suppliedBrightness, which returns a 0..1 brightness scale.
 */
package dev.teldezo.domain.power;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.network.ControllerTier;

/** Physical brightness envelope for a bounded energy pool and a dynamic lighting workload. */
public final class PowerBudget {
    private PowerBudget() {}

    public static double demandPerTick(
            ControllerTier tier,
            int[] packedColors,
            double masterBrightness,
            double fullWhitePixelCost
    ) {
        if (tier == null || packedColors == null) {
            throw new IllegalArgumentException("Tier and colors are required");
        }
        if (!Double.isFinite(masterBrightness) || masterBrightness < 0.0 || masterBrightness > 1.0) {
            throw new IllegalArgumentException("Master brightness must be between 0 and 1");
        }
        if (!Double.isFinite(fullWhitePixelCost) || fullWhitePixelCost < 0.0) {
            throw new IllegalArgumentException("Pixel cost cannot be negative");
        }

        // The tier's idle cost is always charged, so an empty colour array returns only that cost.
        double demand = tier.idleEnergyPerTick();
        for (int packed : packedColors) {
            RgbColor color = RgbColor.fromPacked(packed);
            demand += color.powerFraction() * masterBrightness * fullWhitePixelCost;
        }
        return demand;
    }

    public static double suppliedBrightness(double availableEnergy, double idleCost, double pixelDemand) {
        // Energy at or below the idle cost leaves nothing for the pixels, so they go dark.
        if (availableEnergy <= idleCost) {
            return 0.0;
        }
        if (pixelDemand <= 0.0) {
            return 1.0;
        }
        // The result is the share of pixel demand left after idle cost: 10 available, 2 idle and
        // 16 demand give (10 - 2) / 16 = 0.5.
        return Math.max(0.0, Math.min(1.0, (availableEnergy - idleCost) / pixelDemand));
    }
}
