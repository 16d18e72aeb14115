package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.client.InventoryItemEmissionRenderer;

import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_918.class)
public abstract class ItemRendererEmissionMixin {
    /**
     * Runs right after the model has been rendered, so the accent emission draws over the finished
     * item.
     */
    @Inject(
            method = "method_23179",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_918;method_23182(Lnet/minecraft/class_1087;Lnet/minecraft/class_1799;IILnet/minecraft/class_4587;Lnet/minecraft/class_4588;)V",
                    shift = At.Shift.AFTER
            )
    )
    private void essenceAscendance$renderAccentEmission(
            class_1799 stack,
            class_811 context,
            boolean leftHand,
            class_4587 poseStack,
            class_4597 buffer,
            int combinedLight,
            int combinedOverlay,
            class_1087 model,
            CallbackInfo callback
    ) {
        InventoryItemEmissionRenderer.render(stack, model, poseStack, buffer);
    }
}
