/*
 * Hooks the server's pairing of a tracked entity with an observing player. When the tracked entity
 * is itself a player, the owner and observer pair is handed to both the two-handed policy payload
 * and the weapon action state payload, on pairing as well as on unpairing.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.network.TwoHandedPolicyPayload;
import com.telvibex.essence_ascendance.network.WeaponActionStatePayload;

import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerEntity.class)
abstract class EquipmentPolicyTrackingMixin {
    @Shadow @Final private Entity entity;

    /**
     * Both hooks run at the tail of the vanilla method, so the payload calls come only after the
     * vanilla pairing work is done. Entities that are not players are ignored.
     */
    @Inject(method = "addPairing", at = @At("TAIL"))
    private void essenceAscendance$track(ServerPlayer observer, CallbackInfo ci) {
        if (entity instanceof ServerPlayer owner) {
            TwoHandedPolicyPayload.track(owner, observer);
            WeaponActionStatePayload.track(owner, observer);
        }
    }

    @Inject(method = "removePairing", at = @At("TAIL"))
    private void essenceAscendance$untrack(ServerPlayer observer, CallbackInfo ci) {
        if (entity instanceof ServerPlayer owner) {
            TwoHandedPolicyPayload.untrack(owner, observer);
            WeaponActionStatePayload.untrack(owner, observer);
        }
    }
}
