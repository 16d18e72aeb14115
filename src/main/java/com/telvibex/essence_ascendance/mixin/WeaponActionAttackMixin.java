/*
 * Gates and scopes Player.attack. On the server, attacks with an action weapon go to the weapon
 * action runtime instead of the vanilla attack, and other attacks must pass two-handed validation.
 * On the client, the vanilla attack runs only when the main-hand item allows it. The wrapper
 * places each attack call between entering and leaving a combat scope.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;
import com.telvibex.essence_ascendance.equipment.WeaponActionRuntime;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
abstract class WeaponActionAttackMixin {
    @Inject(method = "attack", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$requireActionRuntime(Entity target, CallbackInfo ci) {
        if ((Object) this instanceof ServerPlayer player) {
            var d = TwoHandedEquipmentService.decision(player);
            if (d.actionWeapon()) {
                // Action weapons never take the vanilla attack path; the runtime decides what the
                // swing does.
                WeaponActionRuntime.attempt(player, false);
                ci.cancel();
                return;
            }
            // A failed two-handed validation cancels the attack. A passing one lets vanilla
            // continue.
            if (!TwoHandedEquipmentService.validateAttack(player)) {
                ci.cancel();
                return;
            }
            return;
        }
        if (!WeaponActionRuntime.allowsNativeAttack(((Player) (Object) this).getMainHandItem()))
            ci.cancel();
    }

    @WrapMethod(method = "attack")
    private void essenceAscendance$combatScope(Entity target, Operation<Void> original) {
        TwoHandedEquipmentService.enterCombat();
        // finally makes sure exitCombat is called to match enterCombat even if the attack throws.
        try {
            original.call(target);
        } finally {
            TwoHandedEquipmentService.exitCombat();
        }
    }
}
