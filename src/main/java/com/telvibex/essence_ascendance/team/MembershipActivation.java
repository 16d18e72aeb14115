/*
 * Switches the saved membership authority in two steps, guarded by a receipt token. The private
 * constructor checks that the target provider is ready. It then records the current authority and
 * both reservoir revisions, normalizes the target's rosters, and calls activateMembershipAuthority
 * with a final true flag. activate later re-checks the token, the authority, both revisions,
 * readiness and a freshly normalized roster set against the recorded values. Only then does it
 * repeat the call with false, so any change since prepare forces a new prepare.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.data.EssenceSavedData;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MembershipActivation {
    private final MembershipAuthority from;
    private final MembershipAuthority target;
    private final long revision;
    private final long rosterRevision;
    private final Map<PoolId, MembershipRoster> rosters;
    /**
     * Random per-instance receipt that callers must pass back to activate, so a confirmation meant
     * for an earlier prepare is rejected.
     */
    private final UUID token = UUID.randomUUID();

    private MembershipActivation(
            final EssenceSavedData saved, final MembershipAuthority target,
            final MembershipProvider.Observation evidence) {
        if (!MembershipAuthority.ready(evidence.readiness())) {
            throw new IllegalStateException("Target authority is unavailable");
        }
        this.from = saved.membershipAuthority();
        this.target = target;
        this.revision = saved.reservoirs().revision();
        this.rosterRevision = saved.reservoirs().rosterRevision();
        // normalize throws if a roster belongs to another authority, repeats a pool or shares a
        // member, so prepare fails on conflicting evidence before anything is applied.
        this.rosters = MembershipPublication.normalize(target, evidence.teams());
        saved.activateMembershipAuthority(target, evidence.readiness(), snapshots(), true);
    }

    public static MembershipActivation prepare(
            final EssenceSavedData saved, final MembershipAuthority target,
            final MembershipProvider.Observation settled) {
        return new MembershipActivation(saved, target, settled);
    }

    public UUID token() {
        return token;
    }

    public int teamCount() {
        return rosters.size();
    }

    public int memberCount() {
        return rosters.values().stream().mapToInt(roster -> roster.members().size()).sum();
    }

    private List<MembershipSnapshot> snapshots() {
        // Each roster is settled with no previous snapshot, so every resulting snapshot starts at
        // membership and permission revision 1.
        return rosters.values().stream().map(roster -> roster.settle(null)).toList();
    }

    public String description() {
        return from.id() + " -> " + target.id() + "; " + teamCount() + " target parties, " + memberCount()
                + " actual members. Old members detach with their recorded shares; target parties equalize all "
                + "stored essence. Available essence/progression stay personal. Solo pool identities change; "
                + "existing machine bindings are not remapped across providers. Token " + token;
    }

    public void activate(final EssenceSavedData saved, final UUID supplied,
            final MembershipProvider.Observation current) {
        // Rosters are compared as whole records, so a change in members, grants or recovery
        // recipient since prepare also invalidates the receipt.
        if (!token.equals(supplied) || saved.membershipAuthority() != from
                || saved.reservoirs().revision() != revision
                || saved.reservoirs().rosterRevision() != rosterRevision
                || !MembershipAuthority.ready(current.readiness())
                || !rosters.equals(MembershipPublication.normalize(target, current.teams()))) {
            throw new IllegalStateException("Activation receipt is stale/unavailable; prepare again");
        }
        saved.activateMembershipAuthority(target, current.readiness(), snapshots(), false);
    }
}
