package com.telvibex.essence_ascendance.pylon;

import java.util.Locale;

import net.minecraft.world.item.component.CustomData;

/**
 * The focus tier a focus stack carries in its custom data.
 */
public final class EssenceFocusData {
    static final String TIER_TAG = "essence_ascendance_focus_tier";

    private EssenceFocusData() {
    }

    /** The stored tier; null for an untiered focus or an unknown stored name. */
    public static EssenceFocusTier tierFromData(CustomData data) {
        String name = data == null ? "" : data.copyTag().getStringOr(TIER_TAG, "");
        for (EssenceFocusTier tier : EssenceFocusTier.values()) {
            if (tier.name().toLowerCase(Locale.ROOT).equals(name)) {
                return tier;
            }
        }
        return null;
    }
}
