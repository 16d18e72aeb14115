package com.telvibex.essence_ascendance.equipment;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The equipment tier a stack carries in its custom data. Ascendance equipment items carry it from
 * registration (LATENT) on; infusion and creative variants write higher tiers.
 */
public final class EquipmentTierData {
	static final String TIER_TAG = "essence_ascendance_equipment_tier";

	private EquipmentTierData() {
	}

	/** Whether the stack carries an equipment tier at all. */
	public static boolean isAscendanceEquipment(ItemStack stack) {
		return !stack.isEmpty() && data(stack).contains(TIER_TAG);
	}

	/** The stored tier; LATENT when none is stored or the stored name is unknown. */
	public static EquipmentTier tier(ItemStack stack) {
		String name = data(stack).getStringOr(TIER_TAG, "");
		for (EquipmentTier tier : EquipmentTier.values()) {
			if (tier.serializedName().equals(name)) {
				return tier;
			}
		}
		return EquipmentTier.LATENT;
	}

	public static void setTier(ItemStack stack, EquipmentTier tier) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(TIER_TAG, tier.serializedName()));
	}

	/** The custom data an item registers with so that its stacks start at the tier. */
	public static CustomData initial(EquipmentTier tier) {
		CompoundTag tag = new CompoundTag();
		tag.putString(TIER_TAG, tier.serializedName());
		return CustomData.of(tag);
	}

	static CompoundTag data(ItemStack stack) {
		return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
	}
}
