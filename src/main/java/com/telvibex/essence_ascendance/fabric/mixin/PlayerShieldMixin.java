package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.telvibex.essence_ascendance.equipment.EquipmentShieldService;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerShieldMixin {
    @Unique
    private class_1799 essenceAscendance$disabledShield = class_1799.field_8037;

    @Inject(method = "method_7284", at = @At("HEAD"))
    private void essenceAscendance$captureDisabledShield(CallbackInfo callback) {
        // Copies the used stack before the disable logic runs, so later steps still see the shield
        // that was disabled even if the stack in hand changes.
        essenceAscendance$disabledShield = ((class_1657) (Object) this).method_6030().method_7972();
    }

    @WrapOperation(
            method = "method_7284",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1796;method_7906(Lnet/minecraft/class_1792;I)V"
            )
    )
    private void essenceAscendance$guardReadiness(
            class_1796 cooldowns,
            class_1792 item,
            int duration,
            Operation<Void> original
    ) {
        class_1657 self = (class_1657) (Object) this;
        boolean ascendanceShield =
                EquipmentShieldService.isShield(essenceAscendance$disabledShield);
        // On the client, Ascendance shields skip the cooldown entirely; the server applies it
        // through the service.
        if (self.method_37908().field_9236 && ascendanceShield) {
            return;
        }
        // Ascendance shields, and the vanilla shield item on the server, use the service's
        // cooldown; any other case keeps the original cooldown call.
        if (ascendanceShield || !self.method_37908().field_9236 && item == class_1802.field_8255) {
            EquipmentShieldService.applyDisableCooldown(
                    self,
                    essenceAscendance$disabledShield,
                    cooldowns,
                    item,
                    duration
            );
        } else {
            original.call(cooldowns, item, duration);
        }
    }

    @WrapOperation(
            method = "method_6056",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1799;method_31574(Lnet/minecraft/class_1792;)Z"
            )
    )
    private boolean essenceAscendance$nativeShieldDurability(
            class_1799 stack,
            class_1792 item,
            Operation<Boolean> original
    ) {
        // Working Ascendance shields also count as the vanilla shield here, so they wear down in
        // durability the way vanilla shields do.
        return original.call(stack, item)
                || item == class_1802.field_8255 && EquipmentShieldService.functional(stack);
    }
}
