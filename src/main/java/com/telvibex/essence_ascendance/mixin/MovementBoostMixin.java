/*
 * Hooks the start of FireworkRocketItem.use. When the user is a server player who is already
 * fall-flying, MovementOutcomes.boost is told before the rocket's own handling runs.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.gameplay.MovementOutcomes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FireworkRocketItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A firework rocket a gliding server player uses boosts their glide. */
@Mixin(FireworkRocketItem.class)
public abstract class MovementBoostMixin {
	@Inject(method = "use", at = @At("HEAD"))
	private void essenceAscendance$boost(Level level, Player player, InteractionHand hand,
			CallbackInfoReturnable<InteractionResult> callback) {
		// Injected at HEAD, so it sees the player's glide state before use runs, and it fires
		// whatever use then returns. Client-side players are skipped.
		if (player instanceof ServerPlayer server && server.isFallFlying()) MovementOutcomes.boost(server);
	}
}
