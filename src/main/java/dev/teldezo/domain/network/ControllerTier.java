/*
 * Per-tier controller limits, each paired with a native cable tier. Every tier's path length and
 * refresh rate match its native cable exactly, while the cable carries twice the pixels the
 * controller drives.
 */
package dev.teldezo.domain.network;

/** Controller tiers; the ordinal travels in a menu data slot, so the order is fixed. */
public enum ControllerTier {
    BASIC(256, 8, 32, 2, 10_000, 1, CableTier.COPPER),
    ADVANCED(2_048, 10, 64, 4, 50_000, 2, CableTier.SHIELDED),
    SHOW(16_384, 20, 128, 8, 200_000, 4, CableTier.PHOTONIC);

    /**
     * BASIC drives 256 pixels on COPPER's 512, ADVANCED 2 048 on SHIELDED's 4 096, SHOW 16 384 on
     * PHOTONIC's 32 768.
     */
    private final int maximumPixels;
    private final int refreshRate;
    private final int maximumPathLength;
    private final int ports;
    private final int energyCapacity;
    private final int idleEnergyPerTick;
    private final CableTier nativeCableTier;

    /**
     * Arguments run pixels, Hz, path length, ports, energy capacity, idle FE per tick, native
     * cable; BASIC thus stores 10 000 FE and idles at 1 FE per tick.
     */
    ControllerTier(int maximumPixels, int refreshRate, int maximumPathLength, int ports, int energyCapacity,
                   int idleEnergyPerTick, CableTier nativeCableTier) {
        this.maximumPixels = maximumPixels;
        this.refreshRate = refreshRate;
        this.maximumPathLength = maximumPathLength;
        this.ports = ports;
        this.energyCapacity = energyCapacity;
        this.idleEnergyPerTick = idleEnergyPerTick;
        this.nativeCableTier = nativeCableTier;
    }

    public int maximumPixels() { return maximumPixels; }
    /** Hz. */
    public int refreshRate() { return refreshRate; }
    public int maximumPathLength() { return maximumPathLength; }
    public int ports() { return ports; }
    public int energyCapacity() { return energyCapacity; }
    public int idleEnergyPerTick() { return idleEnergyPerTick; }
    public CableTier nativeCableTier() { return nativeCableTier; }
}
