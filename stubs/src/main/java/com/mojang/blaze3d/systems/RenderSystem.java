// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem: the render state; here only the model-view matrix.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }
}
