package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.telvibex.essence_ascendance.equipment.EquipmentDamageService;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1657.class)
public abstract class PlayerSkillSweepMixin {
    // Lets server players' sweep hits pass through the equipment damage service.
    @WrapOperation(
        method = "method_7324",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1309;method_5643(Lnet/minecraft/class_1282;F)Z"
        )
    )
    private boolean essenceAscendance$nativeSweep(class_1309 target,
                                                  class_1282 source,
                                                  float amount,
                                                  Operation<Boolean> original) {
        // Only class_3222 instances go through the service; any other instance of this class takes
        // the unchanged call below, so its hit runs exactly as it would without this mixin.
        if ((Object) this instanceof class_3222 player) {
            // The original damage call is handed over unrun, and the service's boolean replaces
            // that call's result.
            return EquipmentDamageService.observeNativeSkillSweep(
                player,
                target,
                source,
                () -> original.call(target, source, amount)
            );
        }
        return original.call(target, source, amount);
    }
}
