package com.telvibex.essence_ascendance.equipment;

import net.minecraft.world.item.ItemStack;

/** Which stacks equipment maintenance (repair and salvage) covers: those that wear. */
public final class EquipmentMaintenanceService {
	private EquipmentMaintenanceService() {
	}

	public static boolean eligible(ItemStack stack) {
		return !stack.isEmpty() && stack.isDamageableItem();
	}
}
