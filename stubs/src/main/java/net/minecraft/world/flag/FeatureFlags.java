// Plain stand-in for Minecraft: the default feature flag sets.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.ALL;
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.ALL;
    public static final FeatureFlagSet REGISTRY = FeatureFlagSet.ALL;

    private FeatureFlags() {}
}
