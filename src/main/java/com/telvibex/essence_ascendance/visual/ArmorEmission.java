package com.telvibex.essence_ascendance.visual;

import com.telvibex.essence_ascendance.equipment.EquipmentTier;

public final class ArmorEmission {
	private static final int MAX_ALPHA = 180;

	private ArmorEmission() {
	}

	// Scales linearly with the tier, reaching MAX_ALPHA at TRANSCENDENT.
	public static int alpha(EquipmentTier tier) {
		// Multiplying before dividing keeps the float precision; an ordinal above TRANSCENDENT's
		// would exceed MAX_ALPHA.
		return Math.round((float) MAX_ALPHA * tier.ordinal() / EquipmentTier.TRANSCENDENT.ordinal());
	}

	// Moves each channel a quarter of the way towards white.
	public static int luminousColor(int rgb) {
		// Each channel becomes (c*3+255)/4, so 0 maps to 63 and 255 stays 255; the alpha byte is
		// dropped.
		return (((((rgb >> 16) & 0xFF) * 3 + 255) / 4) << 16) | (((((rgb >> 8) & 0xFF) * 3 + 255) / 4) << 8)
				| (((rgb & 0xFF) * 3 + 255) / 4);
	}
}
