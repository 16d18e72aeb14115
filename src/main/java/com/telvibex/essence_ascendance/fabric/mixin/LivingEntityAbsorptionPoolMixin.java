package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.skill.effect.AbsorptionPoolService;

import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1309.class)
public abstract class LivingEntityAbsorptionPoolMixin {
    /**
     * Every absorption write goes through the pool service, which runs the original write itself,
     * so it can tell the mod's own writes from outside ones.
     */
    @WrapMethod(method = "method_6073(F)V")
    private void essenceAscendance$ownedAbsorption(
            float amount,
            Operation<Void> original
    ) {
        AbsorptionPoolService.observeWrite(
                (class_1309) (Object) this,
                () -> original.call(amount)
        );
    }

    /**
     * The result of the original add is passed back unchanged through the service, so callers
     * still see whether the effect was applied.
     */
    @WrapMethod(method = "method_37222(Lnet/minecraft/class_1293;Lnet/minecraft/class_1297;)Z")
    private boolean essenceAscendance$effectAdded(
            class_1293 effect,
            class_1297 source,
            Operation<Boolean> original
    ) {
        return AbsorptionPoolService.externalEffectResult(
                (class_1309) (Object) this,
                effect,
                () -> original.call(effect, source)
        );
    }

    /**
     * Forced, updated and removed effects all go through the same external-effect hook, so outside
     * changes to absorption reach the pool in every path.
     */
    @WrapMethod(method = "method_26082")
    private void essenceAscendance$effectForced(
            class_1293 incoming,
            class_1297 source,
            Operation<Void> original
    ) {
        AbsorptionPoolService.externalEffect(
                (class_1309) (Object) this,
                incoming,
                () -> original.call(incoming, source)
        );
    }

    @WrapMethod(method = "method_6009")
    private void essenceAscendance$effectUpdated(
            class_1293 incoming,
            boolean forced,
            class_1297 source,
            Operation<Void> original
    ) {
        AbsorptionPoolService.externalEffect(
                (class_1309) (Object) this,
                incoming,
                () -> original.call(incoming, forced, source)
        );
    }

    @WrapMethod(method = "method_6129")
    private void essenceAscendance$effectRemoved(
            class_1293 effect,
            Operation<Void> original
    ) {
        AbsorptionPoolService.externalEffect(
                (class_1309) (Object) this,
                effect,
                () -> original.call(effect)
        );
    }
}
