/*
 * Validates provider rosters and feeds them into the saved reservoirs. normalize rejects rosters
 * from another authority, repeated pools and players in two parties. publish either pauses the
 * reservoirs with the unready status, or settles each roster against its previous snapshot and
 * reconciles the result under a roster revision.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;
import com.telvibex.essence_ascendance.data.EssenceSavedData;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class MembershipPublication {
    private MembershipPublication() {}

    public static Map<PoolId, MembershipRoster> normalize(
            final MembershipAuthority authority, final Collection<MembershipRoster> rosters) {
        final Map<PoolId, MembershipRoster> result = new HashMap<>();
        final Set<UUID> members = new HashSet<>();
        for (final MembershipRoster roster : rosters) {
            if (roster.pool().authority() != authority
                    || result.put(roster.pool(), roster) != null) {
                throw new IllegalArgumentException("Conflicting provider team/authority");
            }
            for (final UUID member : roster.members()) {
                // A player may belong to only one party within one batch.
                if (!members.add(member)) {
                    throw new IllegalArgumentException("Conflicting provider member");
                }
            }
        }
        return Map.copyOf(result);
    }

    /** Pauses the reservoirs unless readiness is complete; otherwise reconciles the normalized rosters. */
    public static boolean publish(
            final EssenceSavedData saved,
            final ProviderReadiness ready,
            final Collection<MembershipRoster> rosters) {
        if (!MembershipAuthority.ready(ready)) {
            saved.reservoirs().pause(ready);
            return false;
        }
        final Map<PoolId, MembershipSnapshot> old = new HashMap<>();
        // Previous snapshots are keyed by pool so each roster carries its revisions forward; pools
        // missing from the new rosters are simply absent from next.
        saved.reservoirs().settledTeams().forEach(snapshot -> old.put(snapshot.pool(), snapshot));
        final Map<PoolId, MembershipSnapshot> next = new HashMap<>();
        for (final MembershipRoster roster : normalize(saved.membershipAuthority(), rosters).values()) {
            if (next.put(roster.pool(), roster.settle(old.get(roster.pool()))) != null) {
                throw new IllegalArgumentException("Duplicate provider team");
            }
        }
        long receipt = saved.reservoirs().rosterRevision();
        // The revision advances only on a real change, or from 0 so the first publication gets
        // revision 1; incrementExact throws rather than wrapping.
        if (!next.equals(old) || receipt == 0L) receipt = Math.incrementExact(receipt);
        return saved.reservoirs().reconcile(ready, receipt, next.values());
    }
}
