/*
 * Fixed limits for each cable grade, listed in constructor order as path length, pixels, refresh
 * rate and FE per tick, with every limit rising from COPPER to PHOTONIC. Strength is the ordinal,
 * so weakest and supports only compare positions, and reordering the constants would change both.
 */
package dev.teldezo.domain.network;

/** Cable tiers, weakest first. */
public enum CableTier {
    COPPER(32, 512, 8, 256),
    SHIELDED(64, 4_096, 10, 1_024),
    PHOTONIC(128, 32_768, 20, 4_096);

    private final int maximumPathLength;
    private final int maximumPixels;
    private final int refreshRate;
    private final int energyTransferPerTick;

    CableTier(int maximumPathLength, int maximumPixels, int refreshRate, int energyTransferPerTick) {
        this.maximumPathLength = maximumPathLength;
        this.maximumPixels = maximumPixels;
        this.refreshRate = refreshRate;
        this.energyTransferPerTick = energyTransferPerTick;
    }

    public static CableTier weakest(CableTier first, CableTier second) {
        // On equal ordinals the first argument comes back; weakest(PHOTONIC, COPPER) gives COPPER.
        return first.ordinal() <= second.ordinal() ? first : second;
    }

    /** True when this cable is at least as strong as the required tier. */
    public boolean supports(CableTier required) {
        // SHIELDED supports COPPER and itself but not PHOTONIC.
        return ordinal() >= required.ordinal();
    }

    public int maximumPathLength() { return maximumPathLength; }
    public int maximumPixels() { return maximumPixels; }
    /** Hz. */
    public int refreshRate() { return refreshRate; }
    public int energyTransferPerTick() { return energyTransferPerTick; }
}
