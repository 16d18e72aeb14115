// Stand-in for Minecraft's net.minecraft.client.resources.model.cuboid.ItemTransform: a display transform (rotation in degrees, translation, scale).
package net.minecraft.client.resources.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Vector3f;

public record ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
    /** Translates, rotates about X, Y then Z, and scales the pose. */
    public void apply(boolean leftHand, PoseStack.Pose pose) {
        pose.pose().translate(translation)
                .rotateXYZ((float) Math.toRadians(rotation.x), (float) Math.toRadians(rotation.y),
                        (float) Math.toRadians(rotation.z))
                .scale(scale);
    }
}
