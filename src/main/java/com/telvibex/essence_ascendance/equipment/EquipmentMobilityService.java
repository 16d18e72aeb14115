package com.telvibex.essence_ascendance.equipment;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-tick mobility effects of the player's equipment. Left minimal: the host has no player
 * attributes for it to write yet.
 */
public final class EquipmentMobilityService {
	private EquipmentMobilityService() {
	}

	public static void sync(ServerPlayer player) {
	}
}
