package com.telvibex.essence_ascendance.equipment;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

/**
 * Lets a content item publish its equipment-stat profile.
 */
@FunctionalInterface
public interface EquipmentStatProvider {
	/** Stat profile derived from this item stack. */
	EquipmentStatProfile evaluate(ItemStack stack);

	/** Weapon capabilities of this stack; {@link EquipmentWeaponCapabilities#DEFAULT} unless overridden. */
	default EquipmentWeaponCapabilities weaponCapabilities(ItemStack stack) {
		// Plain vanilla handling: no two-handed rule and native melee, so items that never
		// override this get default weapon behaviour.
		return EquipmentWeaponCapabilities.DEFAULT;
	}

	/** Whether this stack applies passively from the offhand; false unless overridden. */
	default boolean passiveOffhand(ItemStack stack) {
		return false;
	}

	/**
	 * The data-component types the equipment policy of this provider depends on;
	 * empty unless overridden.
	 */
	default Set<DataComponentType<?>> equipmentPolicyComponents() {
		// An empty set means no data component is listed for this provider's policy.
		return Set.of();
	}

	/**
	 * Key identifying the equipment policy for this stack, or {@code null} for none.
	 */
	default Object equipmentPolicyKey(ItemStack stack) {
		// A null key means the stack carries no equipment policy at all.
		return null;
	}
}
