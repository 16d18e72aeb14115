// Stand-in for Minecraft's net.minecraft.client.Camera: the client's point of view: a position and a facing.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

    public Vec3 position() {
        return position;
    }

    public Vector3f upVector() {
        return up;
    }

    public Vector3f leftVector() {
        return left;
    }

    /**
     * Always resets dest to identity here, unlike Minecraft, whose camera writes its actual view
     * rotation.
     */
    public Matrix4f getViewRotationMatrix(Matrix4f dest) {
        return dest.identity();
    }

    public Matrix4f getViewRotationProjectionMatrix(Matrix4f dest) {
        return dest.identity();
    }

    private net.minecraft.world.entity.Entity entity;

    public net.minecraft.world.entity.Entity entity() {
        return entity;
    }
}
