/*
 * Measures how a melee attack speed Bonus changes the partial-charge damage factor of native melee
 * profiles, tier by tier. contexts picks, for one tier, each native-melee profile with a positive
 * melee damage multiplier, positive held attack speed strength and a positive resolved attack
 * rate, sorted by profile id. Context converts a percentage to a sanitized attack rate, finds the
 * largest useful percentage, and scores the damage factor at zero elapsed ticks. record writes
 * each power tier's contexts into inputs as numbered entries and into evidence as text, and fails
 * when a tier has none.
 */
package com.telvibex.essence_ascendance.balance.runtime;

import com.telvibex.essence_ascendance.equipment.EquipmentActivationType;
import com.telvibex.essence_ascendance.equipment.EquipmentBaselineProperty;
import com.telvibex.essence_ascendance.equipment.EquipmentBaselineService;
import com.telvibex.essence_ascendance.equipment.EquipmentProfileDefinition;
import com.telvibex.essence_ascendance.equipment.EquipmentProfileRegistry;
import com.telvibex.essence_ascendance.equipment.EquipmentProfiles;
import com.telvibex.essence_ascendance.equipment.EquipmentWeaponCapabilities;
import com.telvibex.essence_ascendance.stat.EssenceStats;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Melee Bonus does not assume an attack cadence. It measures the partial-charge
 * damage factor at a given attack speed for each same-tier native melee profile.
 * The sample is taken half a tick ahead of elapsed cooldown, which is fully
 * charged at the 40 actions/s gameplay ceiling.
 */
public final class NativeMeleeRateBonusFloor {
    /**
     * Stored as 1.0 in inputs to flag that native melee rate data was recorded.
     */
    public static final String MARKER = "native_melee_charge_floor";
    /**
     * At 40 per second the cooldown is 0.5 ticks, so a sample taken at 0.5 ticks already gives
     * full charge.
     */
    public static final double MAXIMUM_USEFUL_RATE = 40.0D;

    private NativeMeleeRateBonusFloor() {
    }

    public record Context(Identifier profile, double baseRate, double applicability) {
        public double rate(double percent) {
            return Attributes.ATTACK_SPEED.value().sanitizeValue(
                    baseRate * (1.0D + percent * applicability / 100.0D));
        }

        /** The largest percentage whose rate stays within both the useful rate and the attribute cap. */
        public double maximumPercent() {
            // Inverts rate: with base 1.6, applicability 0.5 and a cap of 40, the result is (40 /
            // 1.6 − 1) × 100 / 0.5 = 4800 percent, floored at zero when the base already exceeds
            // the cap.
            return Math.max(0.0D, (Math.min(MAXIMUM_USEFUL_RATE,
                    Attributes.ATTACK_SPEED.value().sanitizeValue(Double.MAX_VALUE)) / baseRate - 1.0D)
                    * 100.0D / applicability);
        }

        public double outcome(double percent) {
            // Scored at zero elapsed ticks, so a faster rate shows directly as a higher factor.
            return damageFactor(rate(percent), 0);
        }
    }

    /** Attack strength delay in ticks, sampled half a tick ahead of the elapsed cooldown. */
    public static float damageFactor(double rate, int elapsedTicks) {
        // Cooldown in ticks is 20 divided by the sanitized rate, so a rate of 4 gives 5 ticks.
        float cooldown = (float)(1.0D / Attributes.ATTACK_SPEED.value().sanitizeValue(rate) * 20.0D);
        // At zero elapsed ticks and rate 4, charge is 0.5 / 5 = 0.1, and the clamp keeps
        // overcharged samples at 1.
        float charge = Math.clamp((elapsedTicks + 0.5F) / cooldown, 0.0F, 1.0F);
        // The factor rises quadratically from 0.2 at no charge to 1.0 at full charge, so charge
        // 0.1 gives 0.2 + 0.01 × 0.8 = 0.208.
        return 0.2F + charge * charge * 0.8F;
    }

    public static List<Context> contexts(RuntimeBalanceDefinition runtime, AscendanceTierDefinition tier) {
        EquipmentProfiles.init();
        List<Context> result = new ArrayList<>();
        for (EquipmentProfileDefinition profile : EquipmentProfileRegistry.values()) {
            if (profile.weaponCapabilities().melee()
                    != EquipmentWeaponCapabilities.MeleeExecution.NATIVE) {
                continue;
            }
            double applicability = profile.statStrength(
                    EquipmentActivationType.HELD, EssenceStats.MELEE_ATTACK_SPEED);
            if (profile.baselineMultiplier(EquipmentBaselineProperty.MELEE_DAMAGE) <= 0.0D
                    || applicability <= 0.0D) {
                continue;
            }
            double rate = EquipmentBaselineService.resolvedValue(
                    runtime.config().equipmentBaselineConfig().baselineFor(tier).meleeAttackSpeed(),
                    profile, EquipmentBaselineProperty.MELEE_ATTACK_SPEED);
            // The negated comparison also rejects NaN rates.
            if (!(rate > 0.0D)) {
                continue;
            }
            result.add(new Context(profile.id(), rate, applicability));
        }
        // Sorting by profile id fixes the index order that record uses for its numbered keys.
        return result.stream().sorted(Comparator.comparing(Context::profile)).toList();
    }

    private static String key(AscendanceTierDefinition tier, String part) {
        // Produces keys such as native_melee_rate_ followed by the tier path, and record appends
        // an index for per-context entries.
        return "native_melee_" + part + "_" + tier.id().getPath();
    }

    static void record(RuntimeBalanceDefinition runtime, Map<String, Double> inputs,
                               List<String> evidence) {
        inputs.put(MARKER, 1.0D);
        for (AscendanceTierDefinition tier : AscendanceTierRegistry.powerTiers()) {
            List<Context> contexts = contexts(runtime, tier);
            // Every power tier needs at least one context; otherwise an exception is thrown, and
            // entries already added for earlier tiers stay in the maps.
            if (contexts.isEmpty()) {
                throw new IllegalArgumentException("No supported native melee rate context at " + tier.id());
            }
            // The count tells readers of inputs how many indexed rate and applicability pairs
            // exist for the tier.
            inputs.put(key(tier, "count"), (double) contexts.size());
            for (int index = 0; index < contexts.size(); index++) {
                Context context = contexts.get(index);
                inputs.put(key(tier, "rate") + "_" + index, context.baseRate());
                inputs.put(key(tier, "applicability") + "_" + index, context.applicability());
            }
            evidence.add("Native melee-rate contexts at " + tier.id() + ": " + contexts);
        }
        evidence.add("Melee attack speed retains authored percentage floors and native partial-charge "
                + "damage improvement on every supported same-tier profile, without assuming an attack "
                + "frequency. Player.attack samples ticker+.5; at 40 actions/s even ticker zero is fully "
                + "charged. This gameplay ceiling is stricter than the attribute range. Neutral skill speed "
                + "and no external modifiers are the named reference; actual Bonus activation follows the "
                + "player's tier independently of gear tier.");
    }
}
