/*
 * Brackets LevelRenderer.renderLevel. At its start the glaive renderer begins a frame and the
 * procedural world queue is marked as inside the world frame. At its end the glaives are drawn
 * with the level's position matrix, a camera-only projection and the partial tick, and then the
 * flag is cleared.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.client.GlaiveRenderer;
import com.telvibex.essence_ascendance.client.procedural.ProceduralWorldQueue;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import net.minecraft.client.Camera;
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

/**
 * Frames the level pass for the glaive: hand poses are captured only while the level is drawn, and
 * the glaives are drawn after it from those captures.
 */
@Mixin(LevelRenderer.class)
public abstract class GlaiveWorldFrameMixin {
    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void essenceAscendance$beginWorldFrame(CallbackInfo ci) {
        // beginFrame runs before the level pass, so the hand captures that the pass makes belong
        // to this frame.
        GlaiveRenderer.beginFrame();
        ProceduralWorldQueue.setInWorldFrame(true);
    }

    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void essenceAscendance$glaives(GraphicsResourceAllocator allocator, DeltaTracker deltaTracker,
        boolean renderBlockOutline, CameraRenderState cameraState, Matrix4fc positionMatrix,
        GpuBufferSlice projectionBuffer, Vector4f fogColor, boolean renderSky, ChunkSectionsToRender sections,
        CallbackInfo ci) {
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // The camera's projection alone: its view-rotation projection with the view rotation undone.
        Matrix4f projection = camera.getViewRotationProjectionMatrix(new Matrix4f())
            .mul(camera.getViewRotationMatrix(new Matrix4f()).invert());
        // positionMatrix arrives as the read-only Matrix4fc, so it is copied into a fresh Matrix4f
        // that renderWorld gets for itself.
        GlaiveRenderer.renderWorld(camera, new Matrix4f(positionMatrix), projection,
            deltaTracker.getGameTimeDeltaPartialTick(true));
        // Cleared only after the glaive draw, so renderWorld still runs while the world frame is
        // marked open.
        ProceduralWorldQueue.setInWorldFrame(false);
    }
}
