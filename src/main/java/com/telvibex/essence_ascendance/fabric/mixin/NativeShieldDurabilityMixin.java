package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.telvibex.essence_ascendance.equipment.EquipmentShieldService;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Applies to the player class only; other living entities keep the vanilla shield check when their
 * shield takes damage.
 */
@Mixin(class_1657.class)
public abstract class NativeShieldDurabilityMixin {
    // Lets functional custom shields count as a shield when the player's shield takes durability damage
    @WrapOperation(method = "method_6056", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1799;method_31574(Lnet/minecraft/class_1792;)Z"))
    private boolean essenceAscendance$nativeShieldDurability(class_1799 stack, class_1792 item, Operation<Boolean> original) {
        // The vanilla result is kept first, so vanilla shields still match. A custom stack also
        // matches, but only where the compared item is field_8255 and
        // EquipmentShieldService.functional accepts the stack.
        return original.call(stack, item) || item == class_1802.field_8255 && EquipmentShieldService.functional(stack);
    }
}
