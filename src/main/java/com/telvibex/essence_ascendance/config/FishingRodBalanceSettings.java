package com.telvibex.essence_ascendance.config;

import com.telvibex.essence_ascendance.equipment.EquipmentTier;

import java.util.Map;

/**
 * The generated fishing rod balance: one native row per equipment tier and the attachment policy
 * shared by every tier.
 */
public record FishingRodBalanceSettings(Map<EquipmentTier, Tier> tiers, int forceRampTicks,
        double steeringFraction, double settlingDistance, int wearIntervalTicks, int wearPerInterval,
        double pullDamping, double waterSkiingDistance) {
    public FishingRodBalanceSettings {
        tiers = Map.copyOf(tiers);
    }

    /** One tier's cast, flight and reel values and its native durability. */
    public record Tier(double range, double castSpeed, double gravity, double acceleration, double maximumForce,
            double reelSpeed, int durability) {
    }

    public Tier tier(EquipmentTier tier) {
        return tiers.get(tier);
    }
}
