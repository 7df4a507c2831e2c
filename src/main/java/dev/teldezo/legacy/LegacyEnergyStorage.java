/*
 * Forge energy storage with a direct setter that clamps any value into 0 to capacity, so −5
 * becomes 0.
 */
package dev.teldezo.legacy;

import net.minecraftforge.energy.EnergyStorage;

final class LegacyEnergyStorage extends EnergyStorage {
    LegacyEnergyStorage(int capacity, int receive, int extract) { super(capacity, receive, extract); }
    void setStored(int value) { energy = Math.max(0, Math.min(capacity, value)); }
}
