/*
 * Concrete subclass that adds nothing; all behavior comes from LegacyFixtureTile.
 */
package dev.teldezo.legacy;

public final class LegacyFixtureTileEntity extends LegacyFixtureTile {}
