/*
 * Keeps two client-side side tables keyed by avatar render state: the player a state was built
 * from, and a saved pose for one arm of the player model. capture runs first for a state, linking
 * it to its player and dropping any older arm pose. captureArm then stores the chosen arm's pose,
 * and restoreArm later writes it back onto the same model. Weak keys let entries disappear once a
 * render state is no longer referenced elsewhere.
 */
package com.telvibex.essence_ascendance.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;

public final class GlaiveClientState2612 {
    private static final Map<AvatarRenderState, AbstractClientPlayer> PLAYERS = new WeakHashMap<>();
    private static final Map<AvatarRenderState, ArmPose> ARMS = new WeakHashMap<>();

    public static void capture(AbstractClientPlayer player, AvatarRenderState state) {
        PLAYERS.put(state, player);
        // Clearing the old pose means restoreArm does nothing for this state until captureArm runs
        // again after this capture.
        ARMS.remove(state);
    }

    public static AbstractClientPlayer player(AvatarRenderState state) {
        return PLAYERS.get(state);
    }

    public static void captureArm(AvatarRenderState state, PlayerModel model, HumanoidArm side) {
        ARMS.put(state, new ArmPose(side, (side == HumanoidArm.RIGHT ? model.rightArm : model.leftArm).storePose()));
    }

    public static void restoreArm(AvatarRenderState state, PlayerModel model) {
        ArmPose saved = ARMS.get(state);
        if (saved == null) {
            return;
        }
        // The side stored with the pose decides which arm is restored, not the player's current
        // main arm.
        ModelPart arm = saved.side() == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        arm.loadPose(saved.pose());
    }

    private record ArmPose(HumanoidArm side, PartPose pose) {
    }

    private GlaiveClientState2612() {
    }
}
