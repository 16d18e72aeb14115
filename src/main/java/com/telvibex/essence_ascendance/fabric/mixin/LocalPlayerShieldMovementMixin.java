/*
 * Adjusts the local player's use-item slowdown and sprint checks. In aiStep, the two 0.2 slowdown
 * factors after tutorial input are replaced. An ascendance rod removes the slowdown, shield use
 * may cancel sprinting, and an active guard gets the guard mobility multiplier. When guard sprint
 * is allowed, item use no longer blocks starting a sprint. In that case the forward impulse is
 * also scaled back up before the sprint-intent check.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.telvibex.essence_ascendance.client.EquipmentTooltipClientState;
import com.telvibex.essence_ascendance.equipment.EquipmentFishingRodService;
import com.telvibex.essence_ascendance.equipment.EquipmentShieldService;
import com.telvibex.essence_ascendance.skill.effect.GuardMobilityController;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Slice;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerShieldMovementMixin {
    /**
     * require and expect of 2 make the injection fail unless both 0.2 constants after the tutorial
     * input call are found.
     */
    @ModifyConstant(
            method = "aiStep",
            slice = @Slice(from = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/tutorial/Tutorial;onInput(Lnet/minecraft/client/player/ClientInput;)V"
            )),
            constant = {
                    @Constant(floatValue = 0.2F, ordinal = 0),
                    @Constant(floatValue = 0.2F, ordinal = 1)
            },
            require = 2,
            expect = 2
    )
    private float essenceAscendance$shieldSlowdown(float original) {
        LocalPlayer self = (LocalPlayer) (Object) this;
        // Rod use cancels the slowdown entirely: input is multiplied by 1.0 instead of 0.2.
        if (EquipmentFishingRodService.isAscendanceRod(self.getUseItem())) {
            return 1.0F;
        }
        if (!EquipmentShieldService.isUsingShield(self)) {
            return original;
        }
        // Sprinting is cleared whenever shield use disallows it, even before the guard itself is
        // active.
        if (!GuardMobilityController.sprintAllowed(self)) {
            self.setSprinting(false);
        }
        if (!EquipmentShieldService.isGuarding(self)) {
            return original;
        }
        return GuardMobilityController.movementMultiplier(
                self,
                original,
                EquipmentTooltipClientState.guardedMovementPercent(self.getUseItem())
        );
    }

    @ModifyExpressionValue(
            method = "canStartSprinting",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/player/LocalPlayer;isUsingItem()Z"
            ),
            require = 1,
            expect = 1
    )
    private boolean essenceAscendance$guardedSprintStart(boolean original) {
        // The wrapped value is whether an item is in use. Reporting false when guard sprint is
        // allowed keeps item use from blocking the sprint start.
        return original && !GuardMobilityController.sprintAllowed((LocalPlayer) (Object) this);
    }

    @ModifyExpressionValue(
            method = "hasEnoughImpulseToStartSprinting",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/minecraft/client/player/ClientInput;forwardImpulse:F"
            ),
            require = 1,
            expect = 1
    )
    private float essenceAscendance$guardedSprintIntent(float original) {
        LocalPlayer self = (LocalPlayer) (Object) this;
        if (!GuardMobilityController.sprintAllowed(self)) {
            return original;
        }
        // Undo the guard slowdown so the forward input still counts as a sprint intent.
        float multiplier = GuardMobilityController.movementMultiplier(
                self,
                0.2F,
                EquipmentTooltipClientState.guardedMovementPercent(self.getUseItem())
        );
        // Example: with a guard multiplier of 0.5 and a slowed impulse of 0.4, the intent reads
        // 0.8. Any result above 1.0 is capped at 1.0.
        return Math.min(1.0F, original / multiplier);
    }
}
