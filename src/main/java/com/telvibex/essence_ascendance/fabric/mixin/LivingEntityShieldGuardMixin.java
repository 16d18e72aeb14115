/*
 * Overrides isBlocking when a living entity's in-use item is a mod shield. Any other item falls
 * through to vanilla's own check.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.equipment.EquipmentShieldService;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityShieldGuardMixin {
    @Inject(method = "isBlocking", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$functionalGuard(CallbackInfoReturnable<Boolean> callback) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!EquipmentShieldService.isShield(self.getUseItem())) {
            return;
        }
        // Blocking needs both guard permission and enough use time. With a raise delay of 5, ticks
        // 0 to 4 report false, and tick 5 onward reports true if canGuard allows.
        callback.setReturnValue(
                EquipmentShieldService.canGuard(self, self.getUseItem())
                        && self.getTicksUsingItem()
                        >= EquipmentShieldService.raiseDelayTicks(self, self.getUseItem())
        );
    }
}
