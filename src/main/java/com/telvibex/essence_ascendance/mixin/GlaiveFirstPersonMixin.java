package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.client.GlaiveFirstPersonBody;
import com.telvibex.essence_ascendance.client.GlaivePlayerAnimation;
import com.telvibex.essence_ascendance.client.GlaiveRenderer;
import com.telvibex.essence_ascendance.network.TwoHandedPolicyPayload;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** First-person rendering of the glaive and of a hidden offhand. */
@Mixin(ItemInHandRenderer.class)
public abstract class GlaiveFirstPersonMixin {
    /**
     * Gives access to the vanilla bare-arm and item-arm helpers so the glaive path reuses their
     * transforms.
     */
    @Invoker("renderPlayerArm")
    protected abstract void essenceAscendance$arm(PoseStack pose, SubmitNodeCollector collector, int light,
        float equipProgress, float swingProgress, HumanoidArm arm);

    @Invoker("applyItemArmTransform")
    protected abstract void essenceAscendance$itemTransform(PoseStack pose, HumanoidArm arm, float equipProgress);

    /**
     * Runs at the head and may cancel, so the offhand check comes before any vanilla drawing.
     */
    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$glaive(AbstractClientPlayer player, float partialTick, float pitch,
        InteractionHand hand, float swingProgress, ItemStack stack, float equipProgress, PoseStack pose,
        SubmitNodeCollector collector, int light, CallbackInfo ci) {
        // When the two-handed policy hides the offhand, its item is not drawn.
        if (hand == InteractionHand.OFF_HAND && !TwoHandedPolicyPayload.clientDecision(player).offhandVisible()) {
            // Draw a bare opposite arm instead, unless the glaive is held or the
            // player is invisible.
            if (!GlaiveRenderer.held(player) && !player.isInvisible()) {
                // Swing progress 0 keeps the substitute arm still.
                essenceAscendance$arm(pose, collector, light, equipProgress, 0.0F, player.getMainArm().getOpposite());
            }
            // Cancels even when no arm is drawn, so the hidden offhand item never appears.
            ci.cancel();
        }

        // Only the main hand with an active glaive animation is taken over; every other case falls
        // through to vanilla.
        if (hand != InteractionHand.MAIN_HAND || !GlaivePlayerAnimation.active(player)) return;
        // While scoping, nothing is drawn, yet the vanilla main hand is still cancelled.
        if (!player.isScoping()) {
            GlaiveFirstPersonBody.render(partialTick);
            // Apply the arm transform without equip offset, then draw the glaive.
            pose.pushPose();
            // The pop in finally keeps the pose stack balanced if rendering throws.
            try {
                essenceAscendance$itemTransform(pose, player.getMainArm(), 0.0F);
                GlaiveRenderer.submitFirstPerson(player, pose, collector, light);
            } finally {
                pose.popPose();
            }
        }
        // The vanilla main-hand rendering is skipped while the animation is active.
        ci.cancel();
    }
}
