/*
 * Exercises the native bonus floors against a runtime balance loaded from an empty temporary
 * config directory. Damage contexts must cover the power tiers, and the cooldown floor must reject
 * a stat it does not handle. A flat melee damage bonus is lifted from the tier baseline, and the
 * melee damage factor is checked at two points.
 */
package com.telvibex.essence_ascendance.balance.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.equipment.EquipmentBaselineConfig;
import com.telvibex.essence_ascendance.stat.EssenceStats;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NativeBonusFloorTest {
    @Test
    void theBuiltRuntimeGivesEveryPowerTierADamageContextAndRefusesAnUnsupportedCooldownStat(@TempDir Path dir) {
        RuntimeBalanceDefinition runtime = EssenceConfigManager.load(dir);
        // The distinct tier ids of the damage contexts must equal those of the power tiers in the
        // same first-seen order, so no power tier may be skipped, added or reordered.
        assertEquals(AscendanceTierRegistry.powerTiers().stream().map(AscendanceTierDefinition::id).distinct().toList(),
                NativeDamageBonusFloor.contexts(runtime, EssenceStats.MELEE_DAMAGE).stream()
                        .map(NativeDamageBonusFloor.Context::tier).distinct().toList());
        // Melee damage is passed to the cooldown floor, which must throw IllegalArgumentException
        // instead of returning a rate.
        assertThrows(IllegalArgumentException.class, () -> NativeCooldownBonusFloor.rate(runtime,
                EssenceStats.MELEE_DAMAGE, AscendanceTierRegistry.powerTiers().getFirst()));
    }

    @Test
    void flatDamageBonusIsRaisedToHalfTheApexHitAndOtherStatsKeepTheirs() {
        // With this apex baseline, melee damage 2.0 is raised to 6.0, while ranged damage 9.0 and
        // max health 2.0 come back unchanged.
        var apex = new EquipmentBaselineConfig.TierBaseline(0, 0, 12, 1.6, 8, 1, 6, 1, 0, 0);
        assertEquals(6.0D, RuntimeCombatRequests.bonus(EssenceStats.MELEE_DAMAGE, 2.0D, apex));
        assertEquals(9.0D, RuntimeCombatRequests.bonus(EssenceStats.RANGED_DAMAGE, 9.0D, apex));
        assertEquals(2.0D, RuntimeCombatRequests.bonus(EssenceStats.MAX_HEALTH, 2.0D, apex));
    }

    @Test
    void meleeChargeIsQuadraticAndFullAtTheUsefulCeiling() {
        // With the arguments 4.0 and 2 the factor is 0.4, and at MAXIMUM_USEFUL_RATE with 0 it
        // reaches exactly 1.0, each within 1e-6.
        assertEquals(0.4F, NativeMeleeRateBonusFloor.damageFactor(4.0D, 2), 1e-6F);
        assertEquals(1.0F, NativeMeleeRateBonusFloor.damageFactor(NativeMeleeRateBonusFloor.MAXIMUM_USEFUL_RATE, 0), 1e-6F);
    }
}
