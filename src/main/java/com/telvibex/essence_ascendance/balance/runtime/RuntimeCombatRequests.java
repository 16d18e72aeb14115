/*
 * Raises authored flat-damage Bonus values and fixed skill damage numbers so they keep pace with
 * the apex tier's equipment damage.
 */
package com.telvibex.essence_ascendance.balance.runtime;

import com.google.gson.JsonObject;
import com.telvibex.essence_ascendance.equipment.EquipmentBaselineConfig;
import com.telvibex.essence_ascendance.stat.StatDefinition;

import java.util.List;

/** Adjusts authored combat values against the apex equipment baseline. */
final class RuntimeCombatRequests {
    private static final double BONUS_HIT_SHARE = 0.50D;
    private static final double SKILL_REFERENCE_HIT = 10.0D;

    private RuntimeCombatRequests() {
    }

    static double bonus(StatDefinition stat, double authored, EquipmentBaselineConfig.TierBaseline apex) {
        // Stats whose Bonus response is not flat damage pass through unchanged.
        if (BonusSemantics.require(stat).response() != BonusSemantics.Response.FLAT_DAMAGE) {
            return authored;
        }
        double familyDamage = switch (stat.id().getPath()) {
            case "melee_damage" -> apex.meleeDamage();
            case "ranged_damage" -> apex.rangedDamage();
            case "magic_damage" -> apex.magicDamage();
            default -> throw new IllegalArgumentException("Missing flat-damage equipment family: " + stat.id());
        };
        // Flat-damage Bonus is floored at half the apex family damage, so authored 3 against apex
        // melee 10 becomes 5, while authored 8 stays 8.
        return Math.max(authored, familyDamage * BONUS_HIT_SHARE);
    }

    /** Scales directly authored skill damage numbers by the weakest apex hit, capped at 1024. */
    static void scaleFlatSkillDamage(JsonObject effects, EquipmentBaselineConfig.TierBaseline apex) {
        double hit = Math.min(apex.meleeDamage(),
                Math.min(apex.rangedDamage(), apex.magicDamage()));
        // The factor never drops below 1, so skill damage is only scaled up: a weakest apex hit of
        // 25 gives 2.5, turning a damage of 12 into 30.
        double factor = Math.max(1.0D, hit / SKILL_REFERENCE_HIT);
        for (String path : List.of("combustion.damage", "shatter.shardDamage", "staticCharge.lightningDamage")) {
            String[] parts = path.split("\\.");
            // Each of the three listed fields is overwritten in place with its scaled value,
            // capped at 1024.
            JsonObject parent = effects.getAsJsonObject(parts[0]);
            parent.addProperty(parts[1], Math.min(1024.0D,
                    parent.get(parts[1]).getAsDouble() * factor));
        }
    }
}
