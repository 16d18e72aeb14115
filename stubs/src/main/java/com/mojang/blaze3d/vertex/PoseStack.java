// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack: a stack of transforms, kept as JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        poses.push(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public void translate(double x, double y, double z) {
        last().pose().translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    public void mulPose(Matrix4f matrix) {
        last().pose().mul(matrix);
    }

    /**
     * Unlike Minecraft's Pose, this record holds no normal matrix, so scaling and rotation update
     * only positions.
     */
    public record Pose(Matrix4f pose) {
    }

    public void mulPose(org.joml.Quaternionf rotation) {
        last().pose().rotate(rotation);
    }
}
