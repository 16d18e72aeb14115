/*
 * Contract for an external membership source. capture returns readiness plus team rosters,
 * isCurrent checks a stored snapshot against the source, and installInvalidation hands the adapter
 * a callback taking the server.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

public interface MembershipProvider {
    record Observation(ProviderReadiness readiness, List<MembershipRoster> teams) {
        public Observation {
            Objects.requireNonNull(readiness);
            // Immutable copy; List.copyOf also rejects a null list or a null roster.
            teams = List.copyOf(teams);
        }
    }

    Observation capture(MinecraftServer server);

    boolean isCurrent(MinecraftServer server, UUID team, MembershipSnapshot snapshot);

    default Optional<String> teamName(final MinecraftServer server, final UUID team) {
        return Optional.empty();
    }

    void installInvalidation(Consumer<MinecraftServer> invalidation);
}
