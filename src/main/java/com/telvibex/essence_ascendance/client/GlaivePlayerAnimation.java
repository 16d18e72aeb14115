/*
 * Turns a synced weapon-action frame into a rotation for the player's main arm so the held glaive
 * shaft points at the attack tip. frame and attack read the player's presentation state and yield
 * something only when it belongs to the selected hotbar slot and is in an extended phase. modelArm
 * and poseArm move the world-space tip and right vector into the body's local space, relative to
 * the arm pivot. solve finds the rotation that carries the palm-plus-shaft line through that
 * target and rolls it toward the lateral direction. armAngles turns the result back into the model
 * part's three angles.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.equipment.GlaiveGrip;
import com.telvibex.essence_ascendance.equipment.WeaponActionGeometry;
import com.telvibex.essence_ascendance.equipment.WeaponActionPresentation;
import com.telvibex.essence_ascendance.network.WeaponActionStatePayload;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GlaivePlayerAnimation {
    // Tilt of the held shaft, in degrees, at full attack blend.
    public static final float ATTACK_TILT = 45F;

    private GlaivePlayerAnimation() {
    }

    public static boolean active(Player player) {
        return player.isAlive() && !player.isSpectator() && GlaiveRenderer.held(player);
    }

    public static WeaponActionGeometry.Pose attack(Player player, float partial) {
        WeaponActionPresentation.Frame frame = frame(player, partial);
        // A frame with blend zero or less counts as no attack.
        return frame == null || frame.blend() <= 0.0F ? null : frame.pose();
    }

    public static WeaponActionPresentation.Frame frame(Player player, float partial) {
        WeaponActionStatePayload.ClientState entry = WeaponActionStatePayload.presentation(player);
        // A state recorded for another hotbar slot is ignored, so switching items drops the pose
        // at once.
        if (entry == null || entry.state().selectedSlot() != player.getInventory().getSelectedSlot()) {
            return null;
        }
        WeaponActionPresentation.Frame frame = entry.frame(player.level().getGameTime(), partial);
        return WeaponActionPresentation.extended(frame.phase()) ? frame : null;
    }

    public static Vector3f palm(HumanoidArm arm) {
        // Grip point in arm-local space, shifted one pixel sideways according to the held arm.
        return new Vector3f(-GlaiveGrip.sign(arm) / 16F, 0.5F, 0F);
    }

    /**
     * Unit shaft direction in the arm's Y/Z plane. At 0 degrees it is (0, 0, -1); at ATTACK_TILT
     * 45 it is about (0, 0.707, -0.707).
     */
    public static Vector3f shaft(float tiltDegrees) {
        double tilt = Math.toRadians(tiltDegrees);
        return new Vector3f(0F, (float) Math.sin(tilt), -(float) Math.cos(tilt));
    }

    /**
     * rotation maps arm-local space so the shaft tip lies along the target direction. distance is
     * how far along the shaft from the palm the target's radius is met. reachable tells whether
     * that point truly has the target's length.
     */
    public record Solution(Quaternionf rotation, float distance, boolean reachable) {
    }

    public static Vector3f armAngles(Quaternionf rotation) {
        // Extracts x, y, z angles from the normalized rotation's matrix; y comes from m02 against
        // the length of (m00, m01).
        Matrix3f m = new Matrix3f().rotation(new Quaternionf(rotation).normalize());
        double xzLength = Math.hypot(m.m00(), m.m01());
        float yaw = (float) Math.atan2(-m.m02(), xzLength);
        // When y is near plus or minus 90 degrees, z is fixed at 0 and x takes the remaining
        // rotation from m21 and m11, since m00 and m01 are then both near zero.
        if (xzLength < 1.0E-6D) {
            return new Vector3f((float) Math.atan2(-m.m21(), m.m11()), yaw, 0F);
        }
        return new Vector3f(
                (float) Math.atan2(m.m12(), m.m22()),
                yaw,
                (float) Math.atan2(m.m01(), m.m00())
        );
    }

    /**
     * Rotates the held-shaft axis onto the target tip and rolls it about that axis so the arm's
     * right edge follows the target lateral direction.
     */
    public static Solution solve(Vector3f targetTip, Vector3f targetLateral, HumanoidArm main, float tiltDegrees) {
        Vector3f palm = palm(main);
        Vector3f shaft = shaft(tiltDegrees);
        // b is the palm's projection on the shaft; perpendicular is the squared distance from the
        // pivot to the shaft line.
        float b = palm.dot(shaft);
        float perpendicular = Math.max(0F, palm.lengthSquared() - b * b);
        // Solves |palm + shaft * t| = |targetTip| for t = -b + sqrt(|tip|² - perpendicular).
        // Example: palm (±1/16, 0.5, 0), tilt 0 gives b 0 and perpendicular about 0.254, so a tip
        // 2 away gives t = sqrt(3.746), about 1.935. A tip inside that radius clamps the root to
        // 0.
        float distance = Math.max(0F, -b + (float) Math.sqrt(Math.max(0F, targetTip.lengthSquared() - perpendicular)));
        Vector3f localTip = new Vector3f(shaft).mul(distance).add(palm).normalize();
        // A near-zero target has no direction, so the shaft direction itself is used.
        Vector3f desired = targetTip.lengthSquared() < 1.0E-10F
                ? new Vector3f(shaft)
                : new Vector3f(targetTip).normalize();
        Quaternionf rotation = new Quaternionf().rotationTo(localTip, desired);

        // Roll around the new tip axis so the right edge points along the target lateral direction.
        Vector3f localRight = new Vector3f(1F, 0F, 0F).fma(-localTip.x, localTip).normalize();
        Vector3f right = rotation.transform(localRight);
        // The target lateral is flattened against the desired axis the same way. If it is parallel
        // to that axis, no roll is applied.
        Vector3f wanted = new Vector3f(targetLateral).fma(-targetLateral.dot(desired), desired);
        if (wanted.lengthSquared() > 1.0E-8F) {
            wanted.normalize();
            // Signed angle from right to wanted about desired. premul applies it after the aiming
            // rotation, so the tip stays on desired.
            float roll = (float) Math.atan2(desired.dot(new Vector3f(right).cross(wanted)), right.dot(wanted));
            rotation.premul(new Quaternionf().rotationAxis(roll, desired));
        }
        // Points nearer than the pivot-to-shaft distance cannot be met, so reachable is false for
        // them.
        boolean reachable = Math.abs(new Vector3f(shaft).mul(distance).add(palm).length() - targetTip.length()) < 1.0E-5F;
        return new Solution(rotation, distance, reachable);
    }

    /**
     * Aims the main arm through the attack tip; {@code armorModel} does the same for armor models.
     */
    public static void model(Player player, PlayerModel model, PoseStack body, float partial) {
        modelArm(player, model, body, partial);
    }

    public static void armorModel(Player player, HumanoidModel<?> model, PoseStack body, float partial) {
        modelArm(player, model, body, partial);
    }

    /**
     * Poses the main arm for the current attack frame, at full blend while the first-person body
     * pass is running.
     */
    private static void modelArm(Player player, HumanoidModel<?> model, PoseStack body, float partial) {
        WeaponActionPresentation.Frame frame = frame(player, partial);
        if (frame == null || frame.blend() <= 0.0F) {
            return;
        }
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().position();
        // The first-person silent pass poses at blend 1; normal renders use the frame's own blend.
        poseArm(model, player.getMainArm(), body, camera, frame.pose(),
                GlaiveFirstPersonBody.rendering() ? 1.0F : frame.blend());
    }

    public static void poseArm(
            HumanoidModel<?> model,
            HumanoidArm main,
            PoseStack body,
            Vec3 camera,
            WeaponActionGeometry.Pose attack
    ) {
        // Full-blend overload.
        poseArm(model, main, body, camera, attack, 1.0F);
    }

    public static void poseArm(
            HumanoidModel<?> model,
            HumanoidArm main,
            PoseStack body,
            Vec3 camera,
            WeaponActionGeometry.Pose attack,
            float blend
    ) {
        if (attack == null || blend <= 0.0F) {
            return;
        }
        ModelPart arm = main == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        // The body pose is camera-relative, so the tip is taken relative to the camera before
        // being brought into body-local space.
        Matrix4f inverse = new Matrix4f(body.last().pose()).invert();
        Vector3f target = inverse.transformPosition(vector(attack.tip().subtract(camera)));
        // Make the target relative to the arm's pivot.
        target.sub(arm.x / 16F, arm.y / 16F, arm.z / 16F);
        Vector3f lateral = inverse.transformDirection(vector(attack.right())).normalize();
        // The shaft tilt scales with blend, so for example blend 0.5 aims with a 22.5 degree tilt.
        Solution solution = solve(target, lateral, main, ATTACK_TILT * blend);
        // Slerps from the arm's current rotation toward the solution. Blend 1 replaces the
        // existing pose; smaller values mix in the animation's pose.
        Quaternionf rotation = new Quaternionf()
                .rotationZYX(arm.zRot, arm.yRot, arm.xRot)
                .slerp(solution.rotation(), blend);
        Vector3f angles = armAngles(rotation);
        arm.setRotation(angles.x, angles.y, angles.z);
    }

    public static Vector3f vector(Vec3 v) {
        return new Vector3f((float) v.x, (float) v.y, (float) v.z);
    }
}
