package com.telvibex.essence_ascendance.equipment;

import net.minecraft.server.level.ServerPlayer;

/**
 * Sends the client the equipment tooltip values it shows. Left minimal: its payload and the client
 * state that reads it are not in the build yet.
 */
public final class EquipmentTooltipSyncService {
	private EquipmentTooltipSyncService() {
	}

	public static void init() {
	}

	public static void sync(ServerPlayer player) {
	}
}
