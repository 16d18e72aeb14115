// Stand-in for Minecraft's net.minecraft.client.renderer.chunk.ChunkSectionsToRender: the chunk sections drawn in a frame; the host draws none.
package net.minecraft.client.renderer.chunk;

public interface ChunkSectionsToRender {
}
