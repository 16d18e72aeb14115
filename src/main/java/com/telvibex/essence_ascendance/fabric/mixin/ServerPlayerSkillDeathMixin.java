package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.lifecycle.PlayerRuntimeLifecycleService;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import net.minecraft.class_1282;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into class_3222 that reports a completed death to skill effects and the lifecycle service
 * at most once per life.
 */
@Mixin(class_3222.class)
public abstract class ServerPlayerSkillDeathMixin {
    /**
     * Latch set on the first reported death and cleared only by a tick while alive, so repeated
     * death calls in one life notify once.
     */
    @Unique private boolean essenceAscendance$skillDeathNotified;

    @WrapMethod(method = "method_6078")
    private void essenceAscendance$preserveConditions(class_1282 source,
            Operation<Void> original) {
        // Runs the whole original death call inside duringNativeDeath, so that runtime sees every
        // nested step, including the injection below.
        SkillEffectRuntime.duringNativeDeath((class_3222) (Object) this,
                () -> original.call(source));
    }

    /**
     * Fires only after method_43120 returns; a death call that exits before reaching it never
     * notifies.
     */
    @Inject(method = "method_6078", at = @At(value = "INVOKE", shift = At.Shift.AFTER,
            target = "Lnet/minecraft/class_3222;method_43120(Ljava/util/Optional;)V"))
    private void essenceAscendance$completedPlayerDeath(class_1282 source, CallbackInfo ci) {
        // A second death call before a live tick is ignored, so onLivingDeath and onDeath never
        // run twice for one life.
        if (essenceAscendance$skillDeathNotified) return;
        essenceAscendance$skillDeathNotified = true;
        class_3222 player = (class_3222) (Object) this;
        SkillEffectRuntime.onLivingDeath(player, source);
        PlayerRuntimeLifecycleService.onDeath(player);
    }

    /**
     * Runs at the head of every tick, but clears the latch only while method_5805 holds for this
     * player.
     */
    @Inject(method = "method_5773", at = @At("HEAD"))
    private void essenceAscendance$allowNextLife(CallbackInfo ci) {
        if (((class_3222) (Object) this).method_5805()) {
            essenceAscendance$skillDeathNotified = false;
        }
    }
}
