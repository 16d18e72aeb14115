// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.ConfiguredFeature: a feature with its configuration (data-driven).
package net.minecraft.world.level.levelgen.feature;

public final class ConfiguredFeature<FC, F> {
}
