/*
 * Draws the gathering survey after the level each frame by calling GatheringSurveyRenderer at the
 * tail of LevelRenderer.renderLevel. It passes the main camera and the position matrix the level
 * was drawn with. Of the injected parameters only the position matrix is used; the others are
 * listed so the handler's signature matches the target method.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.client.GatheringSurveyRenderer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class GatheringSurveyRendererMixin {
    /**
     * The copy gives the renderer a mutable Matrix4f, so any change it makes does not touch the
     * level renderer's read-only matrix.
     */
    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void essenceAscendance$gatheringSurvey(
        GraphicsResourceAllocator allocator,
        DeltaTracker deltaTracker,
        boolean renderBlockOutline,
        CameraRenderState cameraState,
        Matrix4fc positionMatrix,
        GpuBufferSlice projectionBuffer,
        Vector4f fogColor,
        boolean renderSky,
        ChunkSectionsToRender sections,
        CallbackInfo ci
    ) {
        // Render with a copy of the position matrix the level was drawn with.
        GatheringSurveyRenderer.render(Minecraft.getInstance().gameRenderer.getMainCamera(), new Matrix4f(positionMatrix));
    }
}
