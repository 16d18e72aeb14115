// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: hands out vertex consumers by render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Draws nothing: a batch's consumers are handed out (their render types recorded) and ended. */
    class BufferSource implements MultiBufferSource {
        private final VertexConsumer consumer = new VertexConsumer() {
        };

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            requested.add(type);
            return consumer;
        }

        public void endBatch() {
        }

        public void endBatch(RenderType type) {
        }

        /** Host: the render types drawn into, in order. */
        public final java.util.List<RenderType> requested = new java.util.ArrayList<>();
    }
}
