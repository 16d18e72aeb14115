/*
 * Applies a fixed held-item transform for a trident to the top entry of a pose stack, choosing the
 * left or right variant by arm.
 */
package com.telvibex.essence_ascendance.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Vector3f;

public final class ClientTridentTransform2612 {
    private static final Vector3f SCALE = new Vector3f(1F, 1F, 1F);
    private static final ItemTransform RIGHT = new ItemTransform(
            new Vector3f(0F, -90F, 25F),
            new Vector3f(-0.1875F, 1.0625F, 0.0625F),
            SCALE
    );
    /**
     * Mirrors RIGHT by negating the Y and Z rotations and using its own X offset; both variants
     * share a unit scale.
     */
    private static final ItemTransform LEFT = new ItemTransform(
            new Vector3f(0F, 90F, -25F),
            new Vector3f(0.8125F, 1.0625F, 0.0625F),
            SCALE
    );

    private ClientTridentTransform2612() {
    }

    public static void apply(HumanoidArm hand, PoseStack pose) {
        boolean left = hand == HumanoidArm.LEFT;
        (left ? LEFT : RIGHT).apply(left, pose.last());
    }
}
