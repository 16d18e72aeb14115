/*
 * Exposes one provider that turns items naming an equipment profile into stat profiles; providers
 * returns that fixed single-entry list. Profile lookups go through EquipmentProfileRegistry.get,
 * which initializes the built-in profiles on first use.
 */
package com.telvibex.essence_ascendance.equipment;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * The equipment stat providers: the mod's own profile items.
 */
public final class EquipmentStatProviderRegistry {
	/** Items naming an equipment profile publish that profile at the stack's tier. */
	public static final EquipmentStatProvider PROFILE_ITEMS = new EquipmentStatProvider() {
		@Override
		public EquipmentStatProfile evaluate(ItemStack stack) {
			// Returns null for items that are not profile items and for an unregistered profile
			// id. A fractured stack reports LATENT whatever tier it stores.
			return profile(stack) == null ? null : new EquipmentStatProfile(profile(stack),
					FracturedEquipmentData.isFractured(stack) ? EquipmentTier.LATENT : EquipmentTierData.tier(stack));
		}

		@Override
		public EquipmentWeaponCapabilities weaponCapabilities(ItemStack stack) {
			EquipmentProfileDefinition profile = profile(stack);
			// Items without a registered profile fall back to the default capabilities.
			return profile == null ? EquipmentWeaponCapabilities.DEFAULT : profile.weaponCapabilities();
		}
	};

	private static final List<EquipmentStatProvider> PROVIDERS = List.of(PROFILE_ITEMS);

	private EquipmentStatProviderRegistry() {
	}

	public static List<EquipmentStatProvider> providers() {
		return PROVIDERS;
	}

	private static EquipmentProfileDefinition profile(ItemStack stack) {
		return stack.getItem() instanceof EquipmentProfileItem item
				? EquipmentProfileRegistry.get(item.equipmentProfileId()).orElse(null) : null;
	}
}
