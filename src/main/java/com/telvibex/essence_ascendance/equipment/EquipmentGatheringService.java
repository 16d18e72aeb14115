package com.telvibex.essence_ascendance.equipment;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Gathering bonuses of held equipment. No equipment profile applies a gathering enchantment stat,
 * so the virtual level of an enchantment is its native level and there is nothing to sync.
 */
public final class EquipmentGatheringService {
	private EquipmentGatheringService() {
	}

	public static void sync(ServerPlayer player) {
	}

	public static int resolveVirtualEnchantmentLevel(ItemStack stack, Holder<Enchantment> enchantment, int nativeLevel) {
		return nativeLevel;
	}
}
