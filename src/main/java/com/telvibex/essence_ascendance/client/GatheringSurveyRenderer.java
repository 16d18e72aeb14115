package com.telvibex.essence_ascendance.client;

import net.minecraft.client.Camera;

import org.joml.Matrix4f;

/** Draws the gathering survey over the finished level. The marks are in GatheringSurveyClientState.ores(), but the code names no render type or style for them, so nothing is drawn yet. */
public final class GatheringSurveyRenderer {
    private GatheringSurveyRenderer() {
    }

    public static void render(Camera camera, Matrix4f positionMatrix) {
    }
}
