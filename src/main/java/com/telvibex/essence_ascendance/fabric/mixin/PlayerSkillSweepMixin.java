package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.telvibex.essence_ascendance.equipment.EquipmentDamageService;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Player.class)
public abstract class PlayerSkillSweepMixin {
    // Lets server players' sweep hits pass through the equipment damage service.
    @WrapOperation(
        method = "attack",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"
        )
    )
    private boolean essenceAscendance$nativeSweep(LivingEntity target,
                                                  DamageSource source,
                                                  float amount,
                                                  Operation<Boolean> original) {
        // Only ServerPlayer instances go through the service; any other instance of this class takes
        // the unchanged call below, so its hit runs exactly as it would without this mixin.
        if ((Object) this instanceof ServerPlayer player) {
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
