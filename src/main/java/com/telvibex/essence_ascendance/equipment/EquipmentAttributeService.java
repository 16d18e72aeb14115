package com.telvibex.essence_ascendance.equipment;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-tick attribute effects of the player's equipment. Left minimal: the host has no player
 * attributes for it to write yet.
 */
public final class EquipmentAttributeService {
	private EquipmentAttributeService() {
	}

	public static void sync(ServerPlayer player) {
	}
}
