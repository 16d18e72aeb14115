/*
 * Turns balance settings into two processing efficiencies in basis points, where 10,000 means no
 * loss; derive computes both from the conversion loss pressure, and defaults applies derive to
 * default settings.
 */
package com.telvibex.essence_ascendance.balance.economy;

import com.telvibex.essence_ascendance.balance.config.BalanceSettings;

public record EconomyProcessingPolicy(int conversionEfficiencyBasisPoints, int carrierExtractionEfficiencyBasisPoints) {
    /**
     * Derived values above 10,000, as from a negative loss pressure, still reach this check and
     * throw, since derive clamps only the lower bound.
     */
    public EconomyProcessingPolicy {
        if (conversionEfficiencyBasisPoints < 1 || conversionEfficiencyBasisPoints > 10_000
                || carrierExtractionEfficiencyBasisPoints < 1 || carrierExtractionEfficiencyBasisPoints > 10_000) {
            throw new IllegalArgumentException(
                    "Processing efficiencies must be in [1,10000]"
            );
        }
    }

    public static EconomyProcessingPolicy derive(BalanceSettings settings) {
        // Example: pressure 0.5 gives conversion 5000 and extraction 9000; pressure 1 or more
        // floors conversion to 0 or below, so Math.max lifts it to 1.
        int conversion = Math.max(
                1,
                (int) Math.floor(
                        10_000.0D * (1.0D - settings.conversionLossPressure())
                )
        );
        // Carrier extraction only feels a fifth of the conversion loss pressure.
        int extraction = Math.max(
                1,
                (int) Math.floor(
                        10_000.0D * (1.0D - 0.20D * settings.conversionLossPressure())
                )
        );

        return new EconomyProcessingPolicy(conversion, extraction);
    }

    public static EconomyProcessingPolicy defaults() {
        return derive(BalanceSettings.defaults());
    }
}
