package com.telvibex.essence_ascendance.equipment;

import net.minecraft.server.level.ServerPlayer;

/**
 * Equipment-policy surface that item stacks expose to the rest of the mod.
 */
public interface EquipmentPolicyStack {
	/** Revision counter of this stack's equipment policy. */
	long essenceAscendance$equipmentRevision();

	/** Registers the given player as a watcher of the hand holding this stack. */
	void essenceAscendance$watchHand(ServerPlayer watcher);
}
