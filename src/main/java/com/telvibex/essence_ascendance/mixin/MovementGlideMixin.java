/*
 * Hooks the start of Player.startFallFlying, so each such call on a server player opens a glide
 * session in MovementOutcomes; client players are ignored.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.gameplay.MovementOutcomes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A server player starting to glide opens a glide session. */
@Mixin(Player.class)
public abstract class MovementGlideMixin {
	@Inject(method = "startFallFlying", at = @At("HEAD"))
	private void essenceAscendance$beginGlide(CallbackInfo callback) {
		// The cast through Object lets the mixin test its target instance against ServerPlayer.
		if ((Object) this instanceof ServerPlayer player) MovementOutcomes.beginGlide(player);
	}
}
