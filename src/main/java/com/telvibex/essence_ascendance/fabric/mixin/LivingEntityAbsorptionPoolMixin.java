/*
 * Routes absorption writes and mob effect changes on living entities through the absorption pool
 * service. Each wrapper hands the service the entity, the effect instance where there is one, and
 * a callback that runs the vanilla method. The vanilla behaviour therefore executes only inside
 * the service's call, never directly from the wrapper.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.skill.effect.AbsorptionPoolService;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(LivingEntity.class)
public abstract class LivingEntityAbsorptionPoolMixin {
    /**
     * Every absorption write passes through observeWrite, from whatever caller. The original
     * setter is reached only through the supplied callback.
     */
    @WrapMethod(method = "setAbsorptionAmount(F)V")
    private void essenceAscendance$ownedAbsorption(
            float amount,
            Operation<Void> original
    ) {
        AbsorptionPoolService.observeWrite(
                (LivingEntity) (Object) this,
                () -> original.call(amount)
        );
    }

    /**
     * The boolean that addEffect reports to its callers is whatever externalEffectResult returns,
     * not vanilla's answer directly.
     */
    @WrapMethod(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z")
    private boolean essenceAscendance$effectAdded(
            MobEffectInstance effect,
            Entity source,
            Operation<Boolean> original
    ) {
        return AbsorptionPoolService.externalEffectResult(
                (LivingEntity) (Object) this,
                effect,
                () -> original.call(effect, source)
        );
    }

    /**
     * forceAddEffect, onEffectUpdated and onEffectRemoved share externalEffect. Each passes the
     * instance being added, updated or removed, plus a callback that forwards all of the original
     * arguments.
     */
    @WrapMethod(method = "forceAddEffect")
    private void essenceAscendance$effectForced(
            MobEffectInstance incoming,
            Entity source,
            Operation<Void> original
    ) {
        AbsorptionPoolService.externalEffect(
                (LivingEntity) (Object) this,
                incoming,
                () -> original.call(incoming, source)
        );
    }

    @WrapMethod(method = "onEffectUpdated")
    private void essenceAscendance$effectUpdated(
            MobEffectInstance incoming,
            boolean forced,
            Entity source,
            Operation<Void> original
    ) {
        AbsorptionPoolService.externalEffect(
                (LivingEntity) (Object) this,
                incoming,
                () -> original.call(incoming, forced, source)
        );
    }

    @WrapMethod(method = "onEffectRemoved")
    private void essenceAscendance$effectRemoved(
            MobEffectInstance effect,
            Operation<Void> original
    ) {
        AbsorptionPoolService.externalEffect(
                (LivingEntity) (Object) this,
                effect,
                () -> original.call(effect)
        );
    }
}
