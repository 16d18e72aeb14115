/*
 * Builds, for the melee, ranged and magic damage stats, the list of tier-and-profile pairs whose
 * held equipment carries that stat, each with the profile's resolved base damage and its held stat
 * strength. contexts walks every power tier, reads that tier's baseline for the matching property,
 * and crosses it with every registered profile, keeping those that pass a per-property eligibility
 * check and have positive strength. Context then maps a Bonus value to damage, gives the value
 * worth one damage point and gives the largest meaningful value.
 */
package com.telvibex.essence_ascendance.balance.runtime;

import com.telvibex.essence_ascendance.equipment.EquipmentActivationType;
import com.telvibex.essence_ascendance.equipment.EquipmentBaselineProperty;
import com.telvibex.essence_ascendance.equipment.EquipmentBaselineService;
import com.telvibex.essence_ascendance.equipment.EquipmentProfileDefinition;
import com.telvibex.essence_ascendance.equipment.EquipmentProfileRegistry;
import com.telvibex.essence_ascendance.equipment.EquipmentProfiles;
import com.telvibex.essence_ascendance.equipment.EquipmentWeaponCapabilities;
import com.telvibex.essence_ascendance.stat.StatDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Resolves the native equipment damage contexts (tier, profile, base damage and
 * stat applicability) against which flat-damage Bonus values are measured.
 * Melee damage is sanitized through the vanilla attack damage attribute.
 */
public final class NativeDamageBonusFloor {
    public static final double MINIMUM_DAMAGE_INCREMENT = 1.0D;

    private NativeDamageBonusFloor() {
    }

    /**
     * Applicability is the profile's held stat strength, and melee marks contexts whose damage
     * passes through the vanilla attack damage attribute's bounds.
     */
    public record Context(Identifier tier, Identifier profile, double baseDamage, double applicability,
                          boolean melee) {
        public double damage(double value) {
            // Linear in value: with base 6 and applicability 0.5, a value of 4 gives 6 + 4 × 0.5 =
            // 8.
            double result = baseDamage + value * applicability;
            // Only melee results are clamped by the attribute, and ranged and magic results are
            // returned unbounded.
            return melee ? Attributes.ATTACK_DAMAGE.value().sanitizeValue(result) : result;
        }

        public double valueForOneDamage() {
            // Inverse of applicability: with applicability 0.5, a value of 2 adds one damage
            // point, and contexts only ever builds this record with positive strength.
            return 1.0D / applicability;
        }

        public double maximumValue() {
            // For melee, this is the value that lifts base damage to the attribute's upper bound,
            // floored at zero when the base already reaches it; non-melee contexts use a fixed
            // ceiling of 1,000,000.
            return melee
                    ? Math.max(0.0D, (Attributes.ATTACK_DAMAGE.value().sanitizeValue(Double.MAX_VALUE)
                            - baseDamage) / applicability)
                    : 1_000_000.0D;
        }
    }

    public static boolean supported(StatDefinition stat) {
        return switch (stat.id().getPath()) {
            case "melee_damage", "ranged_damage", "magic_damage" -> true;
            default -> false;
        };
    }

    public static List<Context> contexts(RuntimeBalanceDefinition runtime, StatDefinition stat) {
        // Unsupported stats yield an empty list, unlike a supported stat with no qualifying
        // profile, which throws below.
        if (!supported(stat)) {
            return List.of();
        }
        EquipmentProfiles.init();
        EquipmentBaselineProperty property = switch (stat.id().getPath()) {
            case "melee_damage" -> EquipmentBaselineProperty.MELEE_DAMAGE;
            case "ranged_damage" -> EquipmentBaselineProperty.RANGED_DAMAGE;
            // Only magic_damage can reach the default, since supported already filtered the stat.
            default -> EquipmentBaselineProperty.MAGIC_DAMAGE;
        };
        List<Context> contexts = new ArrayList<>();
        for (AscendanceTierDefinition tier : AscendanceTierRegistry.powerTiers()) {
            double base = runtime.config().equipmentBaselineConfig().baselineFor(tier).value(property);
            for (EquipmentProfileDefinition profile : EquipmentProfileRegistry.values()) {
                boolean eligible = switch (property) {
                    // Melee needs positive melee damage and attack speed multipliers plus native
                    // melee execution, while ranged and magic each accept only their one dedicated
                    // profile.
                    case MELEE_DAMAGE -> profile.baselineMultiplier(EquipmentBaselineProperty.MELEE_DAMAGE) > 0.0D
                            && profile.baselineMultiplier(EquipmentBaselineProperty.MELEE_ATTACK_SPEED) > 0.0D
                            && profile.weaponCapabilities().melee()
                            == EquipmentWeaponCapabilities.MeleeExecution.NATIVE;
                    case RANGED_DAMAGE -> profile.id().equals(EquipmentProfiles.RANGED_WEAPON.id());
                    case MAGIC_DAMAGE -> profile.id().equals(EquipmentProfiles.MAGIC_CASTER.id());
                    default -> false;
                };
                double strength = profile.statStrength(EquipmentActivationType.HELD, stat);
                // Resolved for every profile, but kept only when the profile is eligible and its
                // strength is positive.
                double damage = EquipmentBaselineService.resolvedValue(base, profile, property);
                if (eligible && strength > 0.0D) {
                    contexts.add(new Context(tier.id(), profile.id(), damage, strength,
                            property == EquipmentBaselineProperty.MELEE_DAMAGE));
                }
            }
        }
        // A supported stat with no qualifying profile in any tier is treated as an error.
        if (contexts.isEmpty()) {
            throw new IllegalArgumentException("No supported native equipment damage context for " + stat.id());
        }
        return List.copyOf(contexts);
    }
}
