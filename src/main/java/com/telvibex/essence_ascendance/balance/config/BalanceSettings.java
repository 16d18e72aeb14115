package com.telvibex.essence_ascendance.balance.config;

/**
 * The owner's balance intent: an overall power scale, one power setting per progression band and
 * the pressure of conversion losses.
 */
public record BalanceSettings(
        double overallPower,
        double earlyPower,
        double midPower,
        double latePower,
        double apexPower,
        double conversionLossPressure
) {
    /**
     * Each band setting equals the reference that BuildPowerTargets divides by, so every band's
     * intent is 1.0; a quarter of converted value is lost.
     */
    public static BalanceSettings defaults() {
        return new BalanceSettings(1.0D, 0.8D, 0.9D, 1.0D, 1.1D, 0.25D);
    }
}
