// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer: takes the vertices of what is drawn; ignored here.
package com.mojang.blaze3d.vertex;

/**
 * Each method discards its arguments and returns this, whereas Minecraft's consumers record vertex
 * data.
 */
public interface VertexConsumer {
    default VertexConsumer addVertex(float x, float y, float z) {
        return this;
    }

    default VertexConsumer setColor(int argb) {
        return this;
    }

    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    default VertexConsumer setLight(int light) {
        return this;
    }

    default VertexConsumer setUv1(int u, int v) {
        return this;
    }

    default VertexConsumer setUv2(int u, int v) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }
}
