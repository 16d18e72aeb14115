// Stand-in for Minecraft's net.minecraft.world.level.chunk.status.ChunkStatus: how far a chunk is generated; only full chunks are asked for.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus {
    FULL
}
