package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.equipment.EquipmentShieldService;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityShieldGuardMixin {
    /**
     * Only shields recognised by the service are taken over; any other item keeps the original
     * guard check.
     */
    @Inject(method = "method_6039", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$functionalGuard(CallbackInfoReturnable<Boolean> callback) {
        class_1309 self = (class_1309) (Object) this;
        if (!EquipmentShieldService.isShield(self.method_6030())) {
            return;
        }
        // Guarding needs both permission to guard and enough use ticks to cover the raise delay;
        // before that delay the shield is held up without blocking.
        callback.setReturnValue(
                EquipmentShieldService.canGuard(self, self.method_6030())
                        && self.method_6048()
                        >= EquipmentShieldService.raiseDelayTicks(self, self.method_6030())
        );
    }
}
