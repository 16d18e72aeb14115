package com.telvibex.essence_ascendance.equipment;

import net.minecraft.world.item.ItemStack;

/**
 * Tier colours of ascendance equipment and the tier value item models select their variant by.
 */
public final class EquipmentTierVisuals {
	private EquipmentTierVisuals() {
	}

	/** Base colour of the tier, rising from dull iron grey to pale radiant gold. */
	public static int primaryRgb(EquipmentTier tier) {
		return switch (tier) {
			case LATENT -> 0x6E6A66;
			case DORMANT -> 0x5B7C99;
			case AWAKENED -> 0x3FA37A;
			case RESONANT -> 0x6A4FB3;
			case ASCENDANT -> 0xC9962E;
			case TRANSCENDENT -> 0xE8E2C8;
		};
	}

	/** Accent (trim and emission) colour of the tier. */
	public static int armorAccentRgb(EquipmentTier tier) {
		return switch (tier) {
			case LATENT -> 0x9A948C;
			case DORMANT -> 0x8EC3EA;
			case AWAKENED -> 0x7CF2B8;
			case RESONANT -> 0xB48CFF;
			case ASCENDANT -> 0xFFD66B;
			case TRANSCENDENT -> 0xFFFFFF;
		};
	}

	/** The stack's tier ordinal: 0 for LATENT up to 5 for TRANSCENDENT. */
	public static float modelPropertyValue(ItemStack stack) {
		return EquipmentTierData.tier(stack).ordinal();
	}
}
