// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.OreFeature: the feature that places ore veins (a mixin wraps its block writes).
package net.minecraft.world.level.levelgen.feature;

public class OreFeature {
}
