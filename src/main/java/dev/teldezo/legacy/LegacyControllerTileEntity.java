/*
 * Public concrete tile type that inherits all behaviour from LegacyControllerTile.
 */
package dev.teldezo.legacy;

public final class LegacyControllerTileEntity extends LegacyControllerTile {}
