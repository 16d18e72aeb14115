package com.telvibex.essence_ascendance.equipment;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-tick vitality effects of the player's equipment. Left minimal: the host has no player
 * attributes for it to write yet.
 */
public final class EquipmentVitalityService {
	private EquipmentVitalityService() {
	}

	public static void tick(ServerPlayer player) {
	}
}
