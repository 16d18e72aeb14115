/*
 * Validates a provider roster by building a throwaway MembershipSnapshot at revisions 1, then
 * keeps that snapshot's members and permissions as its own fields. The party factories derive
 * grants from a manager set through MembershipPolicy. settle turns a roster into a stored
 * snapshot, carrying revision numbers forward from the prior snapshot for the same pool.
 */
package com.telvibex.essence_ascendance.team;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Authority-neutral party roster and capability grants; only team pools are accepted. */
public record MembershipRoster(
        PoolId pool,
        List<UUID> members,
        Map<UUID, Set<PoolCapability>> grants,
        UUID recoveryRecipient) {
    public MembershipRoster(
            final PoolId pool,
            final List<UUID> members,
            final Map<UUID, Set<PoolCapability>> grants) {
        // Without an explicit recipient, one is inferred by MembershipSnapshot from the members
        // and grants.
        this(pool, members, grants, MembershipSnapshot.inferRecipient(members, grants));
    }

    public MembershipRoster {
        // Snapshot validation runs before the TEAM check, so malformed members or grants fail with
        // the snapshot's exception first.
        final MembershipSnapshot validated = new MembershipSnapshot(
                pool, members, grants, 1L, 1L, recoveryRecipient);
        if (pool.kind() != PoolId.Kind.TEAM) {
            throw new IllegalArgumentException("Batch contains a non-team");
        }
        // Stored fields take the validated snapshot's values, so equality and later snapshots use
        // what the snapshot kept.
        members = validated.members();
        grants = validated.permissions();
    }

    public static MembershipRoster from(final MembershipSnapshot snapshot) {
        return new MembershipRoster(snapshot.pool(), snapshot.members(),
                snapshot.permissions(), snapshot.recoveryRecipient());
    }

    public static MembershipRoster party(
            final MembershipAuthority authority,
            final UUID id,
            final Collection<UUID> members,
            final Set<UUID> managers) {
        // No leader is passed, so the recovery recipient is inferred.
        return new MembershipRoster(new PoolId(authority, PoolId.Kind.TEAM, id),
                List.copyOf(members), MembershipPolicy.grants(members, managers));
    }

    public static MembershipRoster party(
            final MembershipAuthority authority,
            final UUID id,
            final Collection<UUID> members,
            final Set<UUID> managers,
            final UUID leader) {
        return new MembershipRoster(new PoolId(authority, PoolId.Kind.TEAM, id),
                List.copyOf(members), MembershipPolicy.grants(members, managers), leader);
    }

    public MembershipSnapshot settle(final MembershipSnapshot previous) {
        // A new pool starts at revisions 1 and 1; an existing pool takes its revisions from
        // previous.reconcile(members, grants).after().
        final MembershipSnapshot next = previous == null
                ? new MembershipSnapshot(pool, members, grants, 1L, 1L)
                : previous.reconcile(members, grants).after();
        // Rebuilt so the recovery recipient comes from this roster rather than from the reconciled
        // snapshot.
        return new MembershipSnapshot(pool, members, grants,
                next.membershipRevision(), next.permissionRevision(), recoveryRecipient);
    }
}
