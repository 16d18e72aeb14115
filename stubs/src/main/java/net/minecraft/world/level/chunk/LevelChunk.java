// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: a loaded chunk of a level; a mixin target only (the host runs none of its code).
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
