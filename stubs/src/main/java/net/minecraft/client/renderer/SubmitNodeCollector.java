// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector: collects the draw submissions of a frame; ignored here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface SubmitNodeCollector {
    default void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
    }

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
