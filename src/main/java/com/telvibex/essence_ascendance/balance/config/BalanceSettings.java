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
        double conversionLossPressure,
        Generation generation
) {
    /** survivalWindowSeconds: the stretch of play a generated skill effect is sized over. */
    public record Generation(double survivalWindowSeconds) {
    }

    /**
     * Each band setting equals the reference that BuildPowerTargets divides by, so every band's
     * intent is 1.0; a quarter of converted value is lost. The survival window is a plain
     * minute that no setting fixes yet.
     */
    public static BalanceSettings defaults() {
        return new BalanceSettings(1.0D, 0.8D, 0.9D, 1.0D, 1.1D, 0.25D, new Generation(60.0D));
    }
}
