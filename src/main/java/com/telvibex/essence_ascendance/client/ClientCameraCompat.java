/*
 * Thin static accessors over Camera. Position and entity are returned as the camera gives them,
 * the left and up vectors are copied into new mutable Vector3f objects that callers may modify,
 * and the partial tick is read from the client's delta tracker.
 */
package com.telvibex.essence_ascendance.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ClientCameraCompat {
    private ClientCameraCompat() {
    }

    public static Vec3 position(Camera camera) {
        return camera.position();
    }

    public static Entity entity(Camera camera) {
        return camera.entity();
    }

    public static Vector3f left(Camera camera) {
        return new Vector3f(camera.leftVector());
    }

    public static Vector3f up(Camera camera) {
        return new Vector3f(camera.upVector());
    }

    public static float partialTick(Camera camera) {
        return Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true);
    }
}
