/*
 * Applies the glaive animation pose to humanoid models other than the player model, such as armor,
 * when they are rendered for a player whose glaive animation is active. The hook runs inside
 * renderModel just after setupAnim and finds the player through the avatar render state. It then
 * hands the model, the renderer's pose stack and the current partial tick to
 * GlaivePlayerAnimation.armorModel.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.client.GlaiveClientState2612;
import com.telvibex.essence_ascendance.client.GlaivePlayerAnimation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelFeatureRenderer.class)
public abstract class GlaiveBodyRenderMixin {
    /**
     * This is the renderer's own pose stack, passed on so the armor pose is applied to the stack
     * the model is drawn with.
     */
    @Shadow @Final private PoseStack poseStack;

    /**
     * With require = 1, loading fails if the setupAnim call is not found, instead of the pose
     * being skipped silently.
     */
    @Inject(
        // Runs right after the model's own setupAnim, so the glaive pose is applied
        // to non-player humanoid models (such as armor) worn by an animated player.
        method = "renderModel",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/Model;setupAnim(Ljava/lang/Object;)V", shift = At.Shift.AFTER),
        require = 1
    )
    private <S> void essenceAscendance$poseVisibleShoulder(SubmitNodeStorage.ModelSubmit<S> submit, RenderType renderType,
            VertexConsumer vertexConsumer, OutlineBufferSource outline, MultiBufferSource.BufferSource buffers, CallbackInfo ci) {
        // PlayerModel is excluded, so this hook poses only the extra humanoid models drawn for the
        // player.
        if (!(submit.state() instanceof AvatarRenderState state) || !((Object) submit.model() instanceof HumanoidModel<?> model)
            || model instanceof PlayerModel) return;
        // If the render state cannot be tied to a client player, or the animation is inactive, the
        // model keeps the pose setupAnim gave it.
        AbstractClientPlayer player = GlaiveClientState2612.player(state);
        if (player == null || !GlaivePlayerAnimation.active(player)) return;
        GlaivePlayerAnimation.armorModel(player, model, poseStack,
            Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true));
    }
}
