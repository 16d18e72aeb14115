// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: draws the level each frame; the host draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import org.joml.Matrix4fc;
import org.joml.Vector4f;

public class LevelRenderer {
    /**
     * This body is empty, so nothing is drawn, whereas Minecraft's version renders the sky, chunks
     * and entities.
     */
    public void renderLevel(GraphicsResourceAllocator allocator, DeltaTracker deltaTracker, boolean renderBlockOutline, CameraRenderState cameraState,
            Matrix4fc positionMatrix, GpuBufferSlice projectionBuffer, Vector4f fogColor, boolean renderSky, ChunkSectionsToRender sections) {
    }
}
