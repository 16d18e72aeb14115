/*
 * Gates membership changes from an external provider: each complete observation is normalized and
 * compared with the settled teams' rosters, and a changed roster is published only when the next
 * observation matches it. Until then reservoirs stay paused and pending holds true. Incomplete
 * observations and invalidate discard the waiting candidate, restarting confirmation.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;
import com.telvibex.essence_ascendance.data.EssenceSavedData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stable-observation and confirmed-delete gate for any external membership
 * authority. Access stays paused while confirmation runs.
 */
public final class MembershipSettlement {

    private final EssenceSavedData saved;
    /**
     * Roster awaiting a second matching observation; null when nothing waits.
     */
    private Map<PoolId, MembershipRoster> candidate;

    public boolean pending() { return pending; }

    public Set<PoolId> confirmedDeletions() {
        return confirmedDeletions;
    }
    private boolean pending = true;
    /**
     * Replaced only when a roster is published; empty until then.
     */
    private Set<PoolId> confirmedDeletions = Set.of();

    public MembershipSettlement(EssenceSavedData saved) {
        this.saved = saved;
    }

    public void invalidate(String detail) {
        pending = true;
        // Clearing the candidate forces the next roster to be seen twice again.
        candidate = null;
        saved.reservoirs().pause(new ProviderReadiness(
                ProviderReadiness.Status.NOT_READY,
                "stage-3",
                detail));
    }

    /**
     * Publishes only after two identical complete observations.
     */
    public void observe(MembershipProvider.Observation observation) {
        if (!MembershipAuthority.ready(observation.readiness())) {
            // Never publish from an incomplete observation; access stays paused.
            candidate = null;
            pending = true;
            saved.reservoirs().pause(observation.readiness());
            return;
        }
        var next = MembershipPublication.normalize(saved.membershipAuthority(), observation.teams());
        var current = new HashMap<PoolId, MembershipRoster>();
        saved.reservoirs().settledTeams().forEach(team ->
                current.put(team.pool(), MembershipRoster.from(team)));
        // Already settled and unchanged, so access stays open and nothing is republished.
        if (!pending && next.equals(current)) return;
        if (!next.equals(candidate)) {
            // First sighting of this roster: pause and wait for a matching observation.
            invalidate("Roster/roles settling; financial and permission access paused");
            candidate = Map.copyOf(next);
            return;
        }
        // Pools settled before but absent now, e.g. settled {A,B} and next {A} gives {B}.
        var deleted = new HashSet<>(current.keySet());
        deleted.removeAll(next.keySet());
        MembershipPublication.publish(saved, observation.readiness(), next.values());
        confirmedDeletions = Set.copyOf(deleted);
        pending = false;
        candidate = null;
    }
}
