/*
 * Hooks the start of teleport on Entity and also on ServerPlayer, because ServerPlayer's own
 * override would not reach the Entity hook. Each call hands the moving entity to
 * RodOutcomes.teleported.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.gameplay.RodOutcomes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.TeleportTransition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A teleported entity leaves its rod trajectory; players teleport through their own override. */
@Mixin({Entity.class, ServerPlayer.class})
public abstract class RodTeleportMixin {
	@Inject(method = "teleport", at = @At("HEAD"))
	private void essenceAscendance$teleported(TeleportTransition transition, CallbackInfoReturnable<Entity> callback) {
		// Runs at HEAD, before the transition is applied and whether or not the teleport then
		// succeeds.
		RodOutcomes.teleported((Entity) (Object) this);
	}
}
