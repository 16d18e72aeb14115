package com.telvibex.essence_ascendance.equipment;

import net.minecraft.world.item.ItemStack;

/**
 * Weapon timing shared by the native draw/cast cooldowns and the weapon actions.
 */
public final class EquipmentWeaponService {
	private EquipmentWeaponService() {
	}

	/** Whole ticks of one action at the rate (actions per second); never below one tick. */
	public static int rateToTicks(double actionsPerSecond) {
		return Math.max(1, (int) Math.round(20.0D / actionsPerSecond));
	}

	/** Ticks to fully draw the ranged weapon: no draw rate is synced onto stacks yet, so the base one action per second. */
	public static int syncedRangedFullDrawTicks(ItemStack stack) {
		return rateToTicks(1.0D);
	}

	/** The weapon visual state is read by the client from the held stack; nothing is sent per tick. */
	public static void syncWeaponVisualState(net.minecraft.server.level.ServerPlayer player) {
	}
}
