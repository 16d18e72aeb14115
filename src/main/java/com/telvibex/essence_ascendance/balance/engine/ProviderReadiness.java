package com.telvibex.essence_ascendance.balance.engine;

import java.util.Objects;

/**
 * Whether a provider (a membership authority or a generation source) can be used, with its
 * version and a human-readable detail.
 */
public record ProviderReadiness(Status status, String version, String detail) {
    public enum Status { AVAILABLE, NOT_READY, FAILED, ABSENT, UNSUPPORTED, PARTIALLY_SUPPORTED, DISABLED }

    public ProviderReadiness {
        Objects.requireNonNull(status);
        Objects.requireNonNull(version);
        Objects.requireNonNull(detail);
    }

    public static ProviderReadiness available() {
        return new ProviderReadiness(Status.AVAILABLE, "builtin", "Available");
    }

    /** Ready evidence names the provider version and says what was observed. */
    public boolean requiredEvidenceComplete() {
        return !version.isBlank() && !detail.isBlank();
    }
}
