// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer: draws submitted models; the host draws nothing.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.rendertype.RenderType;

public class ModelFeatureRenderer {
    private final PoseStack poseStack = new PoseStack();

    /**
     * This body is empty, so submitted models draw nothing, whereas Minecraft renders them into
     * the buffers.
     */
    private <S> void renderModel(SubmitNodeStorage.ModelSubmit<S> submit, RenderType renderType, VertexConsumer vertexConsumer, OutlineBufferSource outline,
            MultiBufferSource.BufferSource buffers) {
    }
}
