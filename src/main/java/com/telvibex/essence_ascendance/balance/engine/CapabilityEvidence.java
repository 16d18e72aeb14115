package com.telvibex.essence_ascendance.balance.engine;

/** Measured evidence of a capability. */
public final class CapabilityEvidence {
    private CapabilityEvidence() {}

    /** One measured effect: its axis, magnitude (null when unmeasured), unit and where it applies. */
    public record Measurement(CapabilityAxis axis, Double magnitude, String unit, String applicability) {
    }
}
