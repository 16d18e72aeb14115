// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType: whether a dimension has a sky and a fixed clock.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasFixedTime) {
}
