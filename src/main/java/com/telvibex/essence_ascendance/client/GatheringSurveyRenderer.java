package com.telvibex.essence_ascendance.client;

import net.minecraft.client.Camera;

import org.joml.Matrix4f;

/** Draws the gathering survey marks over the finished level; GatheringSurveyClientState holds no marks yet, so nothing is drawn. */
public final class GatheringSurveyRenderer {
    private GatheringSurveyRenderer() {
    }

    public static void render(Camera camera, Matrix4f positionMatrix) {
    }
}
