package com.telvibex.essence_ascendance.equipment;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Fractured equipment: worn out past use. It keeps its stored tier but acts as LATENT and grants
 * nothing until restored.
 */
public final class FracturedEquipmentData {
	private static final String FRACTURED_TAG = "essence_ascendance_fractured";

	private FracturedEquipmentData() {
	}

	public static boolean isFractured(ItemStack stack) {
		return !stack.isEmpty() && EquipmentTierData.data(stack).getBooleanOr(FRACTURED_TAG, false);
	}

	public static void markFractured(ItemStack stack) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(FRACTURED_TAG, true));
	}
}
