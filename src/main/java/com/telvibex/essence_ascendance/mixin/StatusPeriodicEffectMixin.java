/*
 * Wraps each server tick of a mob effect. Harmful effects run inside the equipment damage
 * service's secondary-skill damage scope, so any damage they deal during the tick falls inside
 * that scope. Other effect categories, and calls made on the client side, run the original method
 * directly.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.equipment.EquipmentDamageService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(MobEffectInstance.class)
public abstract class StatusPeriodicEffectMixin {
    @WrapMethod(method = "tickServer")
    private boolean essenceAscendance$derivedTick(
        ServerLevel level,
        LivingEntity entity,
        Runnable changed,
        Operation<Boolean> original
    ) {
        if (entity.level().isClientSide() ||
            ((MobEffectInstance) (Object) this).getEffect().value().getCategory() !=
                MobEffectCategory.HARMFUL) {
            return original.call(level, entity, changed);
        }
        // A one-element array carries the tick result out of the lambda, because a lambda cannot
        // assign a local variable.
        boolean[] result = new boolean[1];
        EquipmentDamageService.withSecondarySkillDamage(() ->
            result[0] = original.call(level, entity, changed));
        return result[0];
    }
}
