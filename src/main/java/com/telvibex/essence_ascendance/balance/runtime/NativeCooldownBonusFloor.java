/*
 * Handles the two stats, ranged attack speed and magic cast speed, whose draw or cast cooldowns
 * resolve to whole ticks. rate looks up a tier's baseline value for the matching equipment profile
 * and property. ticks applies a percentage bonus and converts the result to ticks. record writes a
 * marker, one rate per power tier and an explanatory note into analysis maps. Unsupported stats
 * make rate throw and make record return without writing.
 */
package com.telvibex.essence_ascendance.balance.runtime;

import com.telvibex.essence_ascendance.equipment.EquipmentBaselineProperty;
import com.telvibex.essence_ascendance.equipment.EquipmentBaselineService;
import com.telvibex.essence_ascendance.equipment.EquipmentProfileDefinition;
import com.telvibex.essence_ascendance.equipment.EquipmentProfiles;
import com.telvibex.essence_ascendance.equipment.EquipmentWeaponService;
import com.telvibex.essence_ascendance.stat.StatDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;

import java.util.List;
import java.util.Map;

/**
 * Records the native whole-tick cooldown floor for stats backed by native draw/cast timing.
 */
public final class NativeCooldownBonusFloor {
    /** Analysis marker for the native-tick resolution mode. */
    public static final String MARKER = "native_cooldown_tick_floor";

    private NativeCooldownBonusFloor() {
    }

    /**
     * Returns whether the stat uses whole ticks supplied by native draw/cast behavior.
     */
    public static boolean supported(StatDefinition stat) {
        // Only the id path is compared, so the namespace does not matter.
        return stat.id().getPath().equals("ranged_attack_speed")
                || stat.id().getPath().equals("magic_cast_speed");
    }

    /** Resolves the tier-authored native base rate; skill modes remain neutral. */
    public static double rate(RuntimeBalanceDefinition runtime, StatDefinition stat,
            AscendanceTierDefinition tier) {
        // Callers are expected to check supported first, as record does.
        if (!supported(stat)) {
            throw new IllegalArgumentException("No native whole-cooldown context for " + stat.id());
        }
        // Runs before RANGED_WEAPON or MAGIC_CASTER is read below.
        EquipmentProfiles.init();
        boolean ranged = stat.id().getPath().equals("ranged_attack_speed");
        EquipmentProfileDefinition profile = ranged
                ? EquipmentProfiles.RANGED_WEAPON : EquipmentProfiles.MAGIC_CASTER;
        EquipmentBaselineProperty property = ranged
                ? EquipmentBaselineProperty.RANGED_ATTACK_SPEED
                : EquipmentBaselineProperty.MAGIC_CAST_SPEED;
        // Reads the tier's authored baseline for the property and resolves it through the matching
        // profile.
        return EquipmentBaselineService.resolvedValue(runtime.config().equipmentBaselineConfig()
                .baselineFor(tier).value(property), profile, property);
    }

    /** Applies a percentage bonus to the base rate and converts it to cooldown ticks. */
    public static int ticks(double baseRate, double percentage) {
        // For example, a base rate of 2.0 with a 25% bonus passes 2.5 to rateToTicks, and −100%
        // passes 0.
        return EquipmentWeaponService.rateToTicks(baseRate * (1D + percentage / 100D));
    }

    static String key(AscendanceTierDefinition tier) {
        // One key per tier built from the id path alone, so tiers whose paths are equal would
        // share a key.
        return "native_cooldown_rate_" + tier.id().getPath();
    }

    static void record(RuntimeBalanceDefinition runtime, StatDefinition stat,
            Map<String, Double> inputs, List<String> evidence) {
        if (!supported(stat)) {
            return;
        }
        // A value of 1 marks the native-tick mode. Like the per-tier rates, it overwrites any
        // existing entry with the same key.
        inputs.put(MARKER, 1D);
        // Only power tiers get a rate entry.
        for (AscendanceTierDefinition tier : AscendanceTierRegistry.powerTiers()) {
            inputs.put(key(tier), rate(runtime, stat, tier));
        }
        // The note is appended on every supported call, so recording the same stat twice adds it
        // twice.
        evidence.add("Completed endpoints must save at least one native whole draw/cast tick as well "
                + "as the authored percentage floor, using the same active-tier weapon and "
                + "EquipmentWeaponService.rateToTicks. Skill speed is neutral. Actual Bonus activation "
                + "follows the player's tier independently of gear tier; equipment upgrades do not fund "
                + "the increment. A one-tick tier cannot supply another cooldown state; placement uses an "
                + "earlier useful span when possible. A first-state timing floor may exceed the nominal "
                + "budget without changing prices or sibling allocations.");
    }
}
