/*
 * A concrete final tile type for the power block, adding nothing of its own.
 */
package dev.teldezo.legacy;

public final class LegacyPowerTileEntity extends LegacyPowerTile {}
