// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature: a feature with its placement (data-driven).
package net.minecraft.world.level.levelgen.placement;

public final class PlacedFeature {
}
