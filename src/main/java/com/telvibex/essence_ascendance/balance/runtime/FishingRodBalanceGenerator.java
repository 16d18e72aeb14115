/*
 * Generates per-tier fishing rod attachment stats from each tier's progression fraction and a
 * power factor. Tiers are walked in enum order. Each stat is rounded, raised to exceed the
 * previous tier's value, and capped with one step of headroom per remaining tier, so later tiers
 * can still grow under the cap. Durability is interpolated from equipment baselines, and gravity
 * falls from tier to tier.
 */
package com.telvibex.essence_ascendance.balance.runtime;

import com.telvibex.essence_ascendance.balance.config.BalanceSettings;
import com.telvibex.essence_ascendance.config.FishingRodBalanceSettings;
import com.telvibex.essence_ascendance.equipment.EquipmentBaselineConfig;
import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Derives the whole attachment vector from one tier axis and the overall/APEX power intent.
 */
public final class FishingRodBalanceGenerator {

    private FishingRodBalanceGenerator() {
    }

    public static FishingRodBalanceSettings generate(Map<Identifier, Double> fractions,
            Map<Identifier, EquipmentBaselineConfig.TierBaseline> equipment, BalanceSettings settings) {
        EnumMap<EquipmentTier, FishingRodBalanceSettings.Tier> rows =
                new EnumMap<>(EquipmentTier.class);
        // The power factor is the geometric mean of overall and APEX power: 1.0 and 4.0 give 2.0.
        double power = Math.sqrt(settings.overallPower() * settings.apexPower());
        double priorRange = 0D;
        double priorCast = 0D;
        double priorAcceleration = 0D;
        double priorForce = 0D;
        double priorSpeed = 0D;
        int priorDurability = 0;
        // Seeded so that the first tier's upper bound, priorGravity − 0.001, is 0.030, matching
        // the gravity formula at fraction 0.
        double priorGravity = 0.031D;
        for (EquipmentTier tier : EquipmentTier.values()) {
            // fractions must hold every tier's id. A missing entry unboxes null and throws
            // NullPointerException.
            double fraction = fractions.get(tier.ascendanceTier().id());
            // For example, fraction 0.5 with power 2 gives 12 + 84 = 96 blocks.
            double range = Math.clamp(12D + 84D * fraction * power, 12D, 256D);
            double speed = Math.clamp(0.3D + 1.2D * fraction * power, 0.3D, 3D);
            double acceleration = Math.clamp(0.012D + 0.048D * fraction * power, 0.012D, 0.5D);
            double force = Math.clamp(0.12D + 0.28D * fraction * power, 0.12D, 1D);
            // Cast uses power capped at 2 and has no clamp here. Its upper bound comes only from
            // the min applied below.
            double cast = 1.1D + 2.9D * fraction * Math.min(2D, power);
            // The number of tiers after this one, which is 0 for the last tier.
            int remaining = EquipmentTier.values().length - tier.ordinal() - 1;
            // Range is a whole number, at least the previous tier's range plus 1 and at most 256 −
            // remaining. When the two bounds conflict, the cap wins.
            range = Math.min(256 - remaining, Math.max(priorRange + 1D, Math.rint(range)));
            cast = Math.min(8D - remaining * 0.01D, Math.max(priorCast + 0.01D, round(cast)));
            speed = Math.min(3D - remaining * 0.01D, Math.max(priorSpeed + 0.01D, round(speed)));
            acceleration = Math.min(0.5D - remaining * 0.001D,
                    Math.max(priorAcceleration + 0.001D, round(acceleration)));
            force = Math.min(1D - remaining * 0.001D,
                    Math.max(priorForce + 0.001D, round(force)));
            EquipmentBaselineConfig.TierBaseline start = equipment.get(AscendanceTiers.LATENT.id());
            EquipmentBaselineConfig.TierBaseline end = equipment.get(AscendanceTiers.TRANSCENDENT.id());
            // Durability must exceed the previous tier's durability by at least 1 and stays at or
            // below 33,554,431 − remaining. The interpolation gets this tier's baseline
            // durability, the LATENT and TRANSCENDENT durabilities, and the tier's position from 0
            // to 1. With five tiers, ordinal 2 is at 0.5.
            int durability = Math.min(33_554_431 - remaining,
                    Math.max(priorDurability + 1, (int) Math.round(
                            RuntimeEquipmentNormalization.interpolate(
                                    equipment.get(tier.ascendanceTier().id()).durability(),
                                    start.durability(), end.durability(), 64D,
                                    Math.max(64, end.durability()),
                                    (double) tier.ordinal()
                                            / (EquipmentTier.values().length - 1)))));
            // Gravity must drop at least 0.001 below the previous tier, but never below 0.001 +
            // remaining × 0.001, and that floor wins any conflict. For example, fraction 1.0 gives
            // 0.03 / 5 = 0.006.
            double gravity = Math.max(0.001D + remaining * 0.001D,
                    Math.min(priorGravity - 0.001D,
                            round(0.03D / (1D + 4.0D * fraction))));
            rows.put(tier, new FishingRodBalanceSettings.Tier(range, cast, gravity,
                    acceleration, Math.max(acceleration, force), speed, durability));
            priorRange = range;
            priorCast = cast;
            priorAcceleration = acceleration;
            priorForce = force;
            priorSpeed = speed;
            priorDurability = durability;
            priorGravity = gravity;
        }
        return new FishingRodBalanceSettings(rows, 10, 0.75D, 0.75D, 20, 1, 0.06D, 32D);
    }

    private static double round(double value) {
        // Rounds to three decimals, with ties going to even through rint: 1.23456 becomes 1.235.
        return Math.rint(value * 1_000D) / 1_000D;
    }
}
