package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.telvibex.essence_ascendance.equipment.EquipmentDamageService;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1657.class)
public abstract class PlayerSkillCombatMixin {
    @WrapMethod(method = "method_7324")
    private void essenceAscendance$primaryAttempt(class_1297 target, Operation<Void> original) {
        // Only server players go through the skill attack path; any other player runs the original
        // attack unchanged.
        Object self = this;
        if (self instanceof class_3222) {
            EquipmentDamageService.runPrimarySkillAttack(
                    (class_3222) self,
                    target,
                    () -> original.call(target)
            );
        } else {
            original.call(target);
        }
    }

    /**
     * Targets the general entity damage call within the attack; the wrapper below targets the
     * living-entity call used for sweep hits.
     */
    @WrapOperation(
            method = "method_7324",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1297;method_5643(Lnet/minecraft/class_1282;F)Z"
            )
    )
    private boolean essenceAscendance$primaryResult(
            class_1297 target,
            class_1282 source,
            float amount,
            Operation<Boolean> original
    ) {
        if (!((Object) this instanceof class_3222)) {
            return original.call(target, source, amount);
        }
        return EquipmentDamageService.observePrimarySkillHit(
                target,
                source,
                () -> original.call(target, source, amount)
        );
    }

    @WrapOperation(
            method = "method_7324",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1309;method_5643(Lnet/minecraft/class_1282;F)Z"
            )
    )
    private boolean essenceAscendance$nativeSweep(
            class_1309 target,
            class_1282 source,
            float amount,
            Operation<Boolean> original
    ) {
        Object self = this;
        if (self instanceof class_3222) {
            return EquipmentDamageService.observeNativeSkillSweep(
                    (class_3222) self,
                    target,
                    source,
                    () -> original.call(target, source, amount)
            );
        }
        return original.call(target, source, amount);
    }

    /**
     * Players get their own wrap here as well, alongside the living-entity one, so player health
     * damage is also measured.
     */
    @WrapMethod(method = "method_6074")
    private void essenceAscendance$playerDamageMeasurement(
            class_1282 source,
            float amount,
            Operation<Void> original
    ) {
        EquipmentDamageService.observeSkillHealthDamage(
                (class_1657) (Object) this,
                source,
                () -> original.call(source, amount)
        );
    }
}
