// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet: the game features a registered thing needs; every feature is on here.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    FeatureFlagSet() {
    }
}
