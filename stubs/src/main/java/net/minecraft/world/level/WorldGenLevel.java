// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel: the level view features are placed in.
package net.minecraft.world.level;

public interface WorldGenLevel {
}
