package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.client.GlaiveClientState2612;
import com.telvibex.essence_ascendance.client.GlaiveRenderer;
import com.telvibex.essence_ascendance.network.TwoHandedPolicyPayload;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures the main-hand attachment for a held glaive from the vanilla held-item
 * layer, and hides the offhand item when the two-handed policy says so.
 */
@Mixin(ItemInHandLayer.class)
public abstract class GlaiveHeldLayerMixin {
    /**
     * Runs for each arm's held item; returning without cancelling leaves vanilla rendering as it
     * is.
     */
    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$heldModel(ArmedEntityRenderState renderState, ItemStackRenderState itemState,
        ItemStack stack, HumanoidArm arm, PoseStack pose, SubmitNodeCollector collector, int light, CallbackInfo ci) {
        // Only avatar states can be resolved to a client player.
        if (!(renderState instanceof AvatarRenderState state)) return;
        AbstractClientPlayer player = GlaiveClientState2612.player(state);
        // Without a known player, vanilla's held model is left as it is.
        if (player == null) return;
        // Main versus offhand comes from the render state's main arm, not from a fixed side.
        boolean main = arm == renderState.mainArm;
        // The hand pose is captured only while a glaive is held in the main arm.
        if (main && GlaiveRenderer.held(player)) {
            pose.pushPose();
            // The pop in finally keeps the layer's pose stack unchanged for later layers.
            try {
                // Move to the holding arm's transform before capturing the hand pose.
                EntityModel<?> parent = ((RenderLayer<?, ?>) (Object) this).getParentModel();
                // Without a player model, the hand is captured at the layer's current pose.
                if (parent instanceof PlayerModel playerModel) {
                    (arm == HumanoidArm.RIGHT ? playerModel.rightArm : playerModel.leftArm).translateAndRotate(pose);
                }
                // Called inside the push, so the captured pose includes the arm transform.
                GlaiveRenderer.captureHand(player, pose);
            } finally {
                pose.popPose();
            }
            // The glaive renderer draws the main-hand item instead.
            ci.cancel();
        } else if (!main && !TwoHandedPolicyPayload.clientDecision(player).offhandVisible()) {
            // Single-hand mode omits every offhand item, not a substitute.
            ci.cancel();
        }
    }
}
