// Plain stand-in for Minecraft: a set of enabled feature flags (always everything in the host).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    public static final FeatureFlagSet ALL = new FeatureFlagSet();

    private FeatureFlagSet() {}
}
