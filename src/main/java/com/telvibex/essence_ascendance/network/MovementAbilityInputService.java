/*
 * Registers, once, the server-side receiver that forwards each client's movement input to both
 * ability services.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.movement.FlightAbilityService;
import com.telvibex.essence_ascendance.movement.MovementAbilityService;

import dev.architectury.networking.NetworkManager;

import net.minecraft.server.level.ServerPlayer;

public final class MovementAbilityInputService {
	private static boolean initialized;

	private MovementAbilityInputService() {
	}

	public static void init() {
		if (initialized) {
			return;
		}
		// Work is queued through the context rather than run directly in the handler; the sender
		// is checked to be a ServerPlayer, and the same input reaches MovementAbilityService
		// before FlightAbilityService.
		NetworkManager.registerReceiver(NetworkManager.Side.C2S, MovementAbilityInputPayload.TYPE, MovementAbilityInputPayload.CODEC,
				(payload, context) -> context.queue(() -> {
					if (context.getPlayer() instanceof ServerPlayer player) {
						MovementAbilityService.input(player, payload.input());
						FlightAbilityService.input(player, payload.input());
					}
				}));
		initialized = true;
	}
}
