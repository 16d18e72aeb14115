/*
 * Replaces the attack cooldown values of players holding action weapons with the weapon action
 * runtime's timing. On the server, the values come from the runtime's snapshot when the two-handed
 * decision marks an action weapon. On the client, they come from the last synced weapon action
 * state for the main-hand item. When no state exists, the vanilla calculations run unchanged.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;
import com.telvibex.essence_ascendance.equipment.WeaponActionRuntime;
import com.telvibex.essence_ascendance.network.WeaponActionStatePayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
abstract class WeaponActionReadinessMixin {
    @Inject(method = "getAttackStrengthScale", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$readiness(float partialTick, CallbackInfoReturnable<Float> cir) {
        Player player = (Player) (Object) this;
        if (player instanceof ServerPlayer server) {
            if (!TwoHandedEquipmentService.decision(server).actionWeapon()) return;
            var state = WeaponActionRuntime.snapshot(server);
            if (state != null) {
                // Readiness is evaluated at the runtime's current time plus the partial tick, so
                // the value can change smoothly between ticks.
                cir.setReturnValue(state.readiness(
                    WeaponActionRuntime.now(server) + partialTick));
            }
        } else if (WeaponActionRuntime.requiresActionRuntime(player.getMainHandItem()) &&
            WeaponActionStatePayload.clientState(player) != null) {
            // Client readiness is read from the synced state, and only after that state has been
            // confirmed to exist.
            cir.setReturnValue(WeaponActionStatePayload.readiness(player, partialTick));
        }
    }

    @Inject(method = "getCurrentItemAttackStrengthDelay", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$cadence(CallbackInfoReturnable<Float> cir) {
        Player player = (Player) (Object) this;
        if (player instanceof ServerPlayer server) {
            if (!TwoHandedEquipmentService.decision(server).actionWeapon()) return;
            var state = WeaponActionRuntime.snapshot(server);
            if (state != null)
                cir.setReturnValue((float) (state.readyAt() - state.acceptedAt()));
        } else if (WeaponActionRuntime.requiresActionRuntime(player.getMainHandItem())) {
            // The client uses the synced state and the same main-hand check as readiness, and
            // falls back to vanilla when no state has been received.
            var state = WeaponActionStatePayload.clientState(player);
            if (state != null)
                cir.setReturnValue((float) (state.readyAt() - state.acceptedAt()));
        }
    }
}
