/*
 * Captures the overworld's default clock time before each modifyClock call. When the call returns,
 * the old and new values are reported to WorldClockObservations.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.gameplay.WorldClockObservations;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.clock.ServerClockManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerClockManager.class)
abstract class WorldClockObservationMixin {
	@Shadow
	private MinecraftServer server;
	/**
	 * Carries the clock value from the head hook to the return hook of the same call. If the
	 * overworld is absent at the head, the field keeps the value from an earlier call.
	 */
	@Unique
	private long essenceAscendance$previousClock;

	@Inject(method = "modifyClock", at = @At("HEAD"))
	private void essenceAscendance$beforeClock(CallbackInfo callback) {
		// The value is read only when both the server and its overworld exist; otherwise the
		// earlier value stays in place.
		if (server != null && server.overworld() != null) {
			essenceAscendance$previousClock = server.overworld().getDefaultClockTime();
		}
	}

	/**
	 * A RETURN injection fires at every return in modifyClock, so each completed call is reported
	 * once.
	 */
	@Inject(method = "modifyClock", at = @At("RETURN"))
	private void essenceAscendance$afterClock(CallbackInfo callback) {
		if (server != null && server.overworld() != null) {
			WorldClockObservations.changed(
					server,
					essenceAscendance$previousClock,
					server.overworld().getDefaultClockTime()
			);
		}
	}
}
