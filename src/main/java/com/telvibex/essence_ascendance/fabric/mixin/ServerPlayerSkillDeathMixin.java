package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.lifecycle.PlayerRuntimeLifecycleService;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into ServerPlayer that reports a completed death to skill effects and the lifecycle service
 * at most once per life.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerSkillDeathMixin {
    /**
     * Latch set on the first reported death and cleared only by a tick while alive, so repeated
     * death calls in one life notify once.
     */
    @Unique private boolean essenceAscendance$skillDeathNotified;

    @WrapMethod(method = "die")
    private void essenceAscendance$preserveConditions(DamageSource source,
            Operation<Void> original) {
        // Runs the whole original death call inside duringNativeDeath, so that runtime sees every
        // nested step, including the injection below.
        SkillEffectRuntime.duringNativeDeath((ServerPlayer) (Object) this,
                () -> original.call(source));
    }

    /**
     * Fires only after setLastDeathLocation returns; a death call that exits before reaching it never
     * notifies.
     */
    @Inject(method = "die", at = @At(value = "INVOKE", shift = At.Shift.AFTER,
            target = "Lnet/minecraft/server/level/ServerPlayer;setLastDeathLocation(Ljava/util/Optional;)V"))
    private void essenceAscendance$completedPlayerDeath(DamageSource source, CallbackInfo ci) {
        // A second death call before a live tick is ignored, so onLivingDeath and onDeath never
        // run twice for one life.
        if (essenceAscendance$skillDeathNotified) return;
        essenceAscendance$skillDeathNotified = true;
        ServerPlayer player = (ServerPlayer) (Object) this;
        SkillEffectRuntime.onLivingDeath(player, source);
        PlayerRuntimeLifecycleService.onDeath(player);
    }

    /**
     * Runs at the head of every tick, but clears the latch only while isAlive holds for this
     * player.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void essenceAscendance$allowNextLife(CallbackInfo ci) {
        if (((ServerPlayer) (Object) this).isAlive()) {
            essenceAscendance$skillDeathNotified = false;
        }
    }
}
