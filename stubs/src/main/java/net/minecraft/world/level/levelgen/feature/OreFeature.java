// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.OreFeature: the feature that places ore veins (a mixin wraps its block writes).
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.WorldGenLevel;

public class OreFeature {
    protected boolean doPlace(WorldGenLevel level) {
        return false;
    }
}
