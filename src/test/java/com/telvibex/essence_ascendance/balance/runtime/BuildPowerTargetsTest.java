/*
 * Checks the build power multipliers derived from the default balance settings. For combined
 * participation it expects one value per progression band, and it also checks the skill-focused
 * multiplier and the burst multiplier at the apex band.
 */
package com.telvibex.essence_ascendance.balance.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvibex.essence_ascendance.balance.config.BalanceSettings;
import com.telvibex.essence_ascendance.balance.engine.BuildComposition.Participation;
import com.telvibex.essence_ascendance.balance.engine.ProgressionBand;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class BuildPowerTargetsTest {
    @Test
    void defaultSettingsHitEachBandTargetAndCapFocusedBuilds() {
        BalanceSettings defaults = BalanceSettings.defaults();
        // Each multiplier is rounded to nine decimal places so that exact list equality tolerates
        // floating error. The five expected values must match ProgressionBand.values() in
        // declaration order.
        assertEquals(List.of(1.5, 1.7, 2.0, 2.5, 3.0), Arrays.stream(ProgressionBand.values())
                .map(band -> Math.round(BuildPowerTargets.multiplier(defaults, band, Participation.COMBINED) * 1e9) / 1e9).toList());
        assertEquals(2.0, BuildPowerTargets.multiplier(defaults, ProgressionBand.APEX, Participation.SKILL_FOCUSED), 1e-9);
        assertEquals(4.0, BuildPowerTargets.burstMultiplier(defaults, ProgressionBand.APEX, Participation.COMBINED, true), 1e-9);
    }
}
