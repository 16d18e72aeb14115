// Stand-in for Minecraft's net.minecraft.world.level.levelgen.GenerationStep: the steps of world generation.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    public enum Decoration {
        UNDERGROUND_ORES
    }
}
