package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

/**
 * Tier of a piece of ascendance equipment, one per ascendance tier and in the same order.
 */
public enum EquipmentTier {
    LATENT(AscendanceTiers.LATENT),
    DORMANT(AscendanceTiers.DORMANT),
    AWAKENED(AscendanceTiers.AWAKENED),
    RESONANT(AscendanceTiers.RESONANT),
    ASCENDANT(AscendanceTiers.ASCENDANT),
    TRANSCENDENT(AscendanceTiers.TRANSCENDENT);

    private final AscendanceTierDefinition ascendanceTier;

    EquipmentTier(final AscendanceTierDefinition ascendanceTier) {
        this.ascendanceTier = ascendanceTier;
    }

    public AscendanceTierDefinition ascendanceTier() {
        return ascendanceTier;
    }

    /** The name used in data files and item data: the ascendance tier's path, e.g. "awakened". */
    public String serializedName() {
        return ascendanceTier.id().getPath();
    }

    public static EquipmentTier fromAscendanceTier(final AscendanceTierDefinition tier) {
        return values()[Math.max(0, Math.min(values().length - 1, tier.order()))];
    }
}
