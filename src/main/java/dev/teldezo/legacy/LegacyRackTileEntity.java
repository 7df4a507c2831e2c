/*
 * A concrete final tile type for the rack, adding nothing of its own.
 */
package dev.teldezo.legacy;

public final class LegacyRackTileEntity extends LegacyRackTile {}
