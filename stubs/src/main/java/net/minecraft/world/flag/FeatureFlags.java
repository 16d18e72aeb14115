// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags: the named feature sets.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet();

    private FeatureFlags() {
    }
}
