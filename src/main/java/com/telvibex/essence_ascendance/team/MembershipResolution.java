/*
 * Pairs a provider's readiness with a membership snapshot, which is present exactly when readiness
 * is complete, and maps the pair to a coarse state.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;

import java.util.Objects;
import java.util.Optional;

public record MembershipResolution(
        ProviderReadiness readiness,
        Optional<MembershipSnapshot> snapshot) {
    public MembershipResolution {
        Objects.requireNonNull(readiness);
        Objects.requireNonNull(snapshot);
        if (MembershipAuthority.ready(readiness) != snapshot.isPresent()) {
            throw new IllegalArgumentException("Only complete, ready membership may expose a snapshot");
        }
    }

    public State state() {
        if (snapshot.isPresent()) {
            return snapshot.get().pool().kind() == PoolId.Kind.SOLO
                    ? State.READY_SOLO : State.READY_TEAM;
        }
        // Without a snapshot, the readiness status decides the state, e.g. PARTIALLY_SUPPORTED
        // reports UNSUPPORTED while NOT_READY or FAILED report UNAVAILABLE.
        return switch (readiness.status()) {
            case ABSENT -> State.ABSENT;
            case UNSUPPORTED, PARTIALLY_SUPPORTED -> State.UNSUPPORTED;
            default -> State.UNAVAILABLE;
        };
    }

    /**
     * Throws with the provider's detail text when no snapshot is present.
     */
    public MembershipSnapshot requireReady() {
        return snapshot.orElseThrow(
                () -> new IllegalStateException("Membership unavailable: " + readiness.detail()));
    }

    public enum State {
        ABSENT,
        UNSUPPORTED,
        UNAVAILABLE,
        READY_SOLO,
        READY_TEAM
    }
}
