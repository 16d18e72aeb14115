/*
 * Adds an emission pass to item rendering. Right after the item renderer submits a model's quads
 * through renderModelLists, the mod's emission renderer draws for the same stack. It uses the same
 * baked model, pose stack and buffer source that render is using.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.client.InventoryItemEmissionRenderer;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemStack;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.client.renderer.entity.ItemRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemRenderer.class)
public abstract class ItemRendererEmissionMixin {
    /**
     * Shifted after the renderModelLists call, so it runs once the base quads are submitted. It
     * fires only when render actually reaches that call, so paths that skip renderModelLists get
     * no emission.
     */
    @Inject(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/ItemRenderer;renderModelLists(Lnet/minecraft/client/resources/model/BakedModel;Lnet/minecraft/world/item/ItemStack;IILcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;)V",
                    shift = At.Shift.AFTER
            )
    )
    private void essenceAscendance$renderAccentEmission(
            ItemStack stack,
            ItemDisplayContext context,
            boolean leftHand,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int combinedLight,
            int combinedOverlay,
            BakedModel model,
            CallbackInfo callback
    ) {
        InventoryItemEmissionRenderer.render(stack, model, poseStack, buffer);
    }
}
