/*
 * Pins the economy processing defaults: defaults() must equal, by equals, a policy built from 7500
 * and 9500.
 */
package com.telvibex.essence_ascendance.balance.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EconomyProcessingPolicyTest {
    @Test
    void defaultSettingsLoseAQuarterOnConversionAndAFifthOfThatOnExtraction() {
        assertEquals(new EconomyProcessingPolicy(7500, 9500), EconomyProcessingPolicy.defaults());
    }
}
