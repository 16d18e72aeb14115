/*
 * Wraps player melee so the damage service can follow each attack made by a server player. The
 * whole attack runs inside runPrimarySkillAttack. The Entity.hurt call inside attack goes through
 * the primary-hit observer, and LivingEntity.hurt calls inside attack go through the sweep
 * observer. Players that are not ServerPlayer instances run all three wrappers unchanged. A
 * player's own health damage is observed separately through actuallyHurt.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.telvibex.essence_ascendance.equipment.EquipmentDamageService;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Player.class)
public abstract class PlayerSkillCombatMixin {
    @WrapMethod(method = "attack")
    private void essenceAscendance$primaryAttempt(Entity target, Operation<Void> original) {
        // Assigned to Object because the mixin class has no compile-time relation to ServerPlayer.
        // At runtime this is the player.
        Object self = this;
        if (self instanceof ServerPlayer) {
            EquipmentDamageService.runPrimarySkillAttack(
                    (ServerPlayer) self,
                    target,
                    () -> original.call(target)
            );
        } else {
            original.call(target);
        }
    }

    /**
     * Targets the Entity.hurt call on the attacked entity. Its boolean result reaches attack
     * through observePrimarySkillHit.
     */
    @WrapOperation(
            method = "attack",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"
            )
    )
    private boolean essenceAscendance$primaryResult(
            Entity target,
            DamageSource source,
            float amount,
            Operation<Boolean> original
    ) {
        if (!((Object) this instanceof ServerPlayer)) {
            return original.call(target, source, amount);
        }
        return EquipmentDamageService.observePrimarySkillHit(
                target,
                source,
                () -> original.call(target, source, amount)
        );
    }

    /**
     * Targets calls typed as LivingEntity.hurt, which are separate from the Entity.hurt call
     * above. On the server, each one is passed to observeNativeSkillSweep together with the
     * attacking player.
     */
    @WrapOperation(
            method = "attack",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"
            )
    )
    private boolean essenceAscendance$nativeSweep(
            LivingEntity target,
            DamageSource source,
            float amount,
            Operation<Boolean> original
    ) {
        Object self = this;
        if (self instanceof ServerPlayer) {
            return EquipmentDamageService.observeNativeSkillSweep(
                    (ServerPlayer) self,
                    target,
                    source,
                    () -> original.call(target, source, amount)
            );
        }
        return original.call(target, source, amount);
    }

    /**
     * Player declares its own actuallyHurt, so this wrapper sends players' health damage to the
     * same observer the LivingEntity mixin uses.
     */
    @WrapMethod(method = "actuallyHurt")
    private void essenceAscendance$playerDamageMeasurement(
            DamageSource source,
            float amount,
            Operation<Void> original
    ) {
        EquipmentDamageService.observeSkillHealthDamage(
                (Player) (Object) this,
                source,
                () -> original.call(source, amount)
        );
    }
}
