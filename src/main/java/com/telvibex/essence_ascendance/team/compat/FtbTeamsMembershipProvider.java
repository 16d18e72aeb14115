/*
 * Reads FTB Teams' server-side party teams into membership rosters and checks settled snapshots
 * against them. Each server-facing method first resolves the FTB manager for the given server; a
 * missing, unloaded or foreign manager becomes null, which capture reports as not ready, teamName
 * as empty and isCurrent as false. Capture is all-or-nothing: an inconsistent party throws instead
 * of yielding a partial list. The invalidation helpers turn FTB callbacks into calls of a
 * per-server invalidate consumer, each run through observeEvent.
 */
package com.telvibex.essence_ascendance.team.compat;

import com.telvibex.essence_ascendance.balance.engine.OptionalIntegration;
import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;
import com.telvibex.essence_ascendance.team.MembershipAuthority;
import com.telvibex.essence_ascendance.team.MembershipProvider;
import com.telvibex.essence_ascendance.team.MembershipRoster;
import com.telvibex.essence_ascendance.team.MembershipSnapshot;
import com.telvibex.essence_ascendance.team.PoolCapability;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.event.TeamManagerEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/**
 * Observes FTB Teams' actual party rosters.
 */
public final class FtbTeamsMembershipProvider implements MembershipProvider {
    /**
     * Copied into every readiness record this provider reports; a null constructor argument
     * becomes "unknown".
     */
    private final String version;

    public FtbTeamsMembershipProvider(String version) {
        this.version = Objects.requireNonNullElse(version, "unknown");
    }

    private static TeamManager manager(MinecraftServer server) {
        FTBTeamsAPI.API api = FTBTeamsAPI.api();
        if (api == null || !api.isManagerLoaded()) return null;
        TeamManager manager = api.getManager();
        // Identity check: a manager loaded for a different server instance is treated as absent,
        // so one server is not answered from another's teams.
        return manager.getServer() == server ? manager : null;
    }

    /**
     * Returns the officer-or-better subset of members and validates the roster along the way: a
     * listed member ranked below member throws, and the owner must be both listed and
     * officer-or-better, so the result always contains the owner.
     */
    private static Set<UUID> managers(Team team, Set<UUID> members) {
        Set<UUID> result = new HashSet<>();
        for (UUID member : members) {
            TeamRank rank = team.getRankForPlayer(member);
            if (!rank.isMemberOrBetter()) {
                throw new IllegalStateException("FTB member/rank inconsistency");
            }
            if (rank.isOfficerOrBetter()) result.add(member);
        }
        if (!members.contains(team.getOwner()) || !result.contains(team.getOwner())) {
            throw new IllegalStateException("FTB party owner missing from complete roster");
        }
        return result;
    }

    @Override
    public Observation capture(MinecraftServer server) {
        return captureManager(manager(server), version);
    }

    @Override
    public Optional<String> teamName(MinecraftServer server, UUID team) {
        return teamName(manager(server), team);
    }

    /** Resolves the non-blank name of a valid server-side FTB party. */
    static Optional<String> teamName(TeamManager manager, UUID team) {
        return manager == null ? Optional.empty() : manager.getTeamByID(team)
                .filter(value -> value.isPartyTeam() && value.isValid() && !value.isClientTeam())
                .map(value -> value.getName().getString()).filter(name -> !name.isBlank());
    }

    /**
     * Captures all actual FTB party rosters, including offline members.
     */
    static Observation captureManager(TeamManager manager) {
        return captureManager(manager, "unknown");
    }

    /**
     * With no manager the result is NOT_READY with no rosters; with a manager but no parties it is
     * AVAILABLE with an empty list.
     */
    static Observation captureManager(TeamManager manager, String version) {
        if (manager == null) {
            return new Observation(new ProviderReadiness(ProviderReadiness.Status.NOT_READY,
                    version, "FTB manager not loaded for this server"), List.of());
        }
        List<MembershipRoster> rosters = new ArrayList<>();
        for (Team team : manager.getTeams()) {
            // Player-own and other non-party teams are skipped, but an invalid or client-side
            // party aborts the whole capture.
            if (!team.isPartyTeam()) continue;
            if (!team.isValid() || team.isClientTeam()) {
                throw new IllegalStateException("Unsettled FTB team");
            }
            // Immutable copy so the rank check, effective-team check and roster all see one member
            // set; Set.copyOf also rejects null elements.
            Set<UUID> members = Set.copyOf(team.getMembers());
            Set<UUID> commanders = managers(team, members);
            // A member whose effective-team lookup is empty, a non-party, or a different party
            // throws, so a player can appear in at most one roster.
            for (UUID member : members) {
                Team effective = manager.getTeamForPlayerID(member)
                        .orElseThrow(() -> new IllegalStateException("Missing FTB effective team"));
                if (!effective.isPartyTeam() || !effective.getId().equals(team.getId())) {
                    throw new IllegalStateException("FTB effective roster mismatch");
                }
            }
            rosters.add(MembershipRoster.party(MembershipAuthority.FTB_TEAMS,
                    team.getId(), members, commanders, team.getOwner()));
        }
        return new Observation(new ProviderReadiness(ProviderReadiness.Status.AVAILABLE, version,
                "Complete actual FTB party rosters including offline members"), rosters);
    }

    @Override
    public boolean isCurrent(MinecraftServer server, UUID player, MembershipSnapshot settled) {
        return current(manager(server), player, settled);
    }

    /** Checks a settled snapshot against the player's current team in the given manager. */
    static boolean current(TeamManager manager, UUID player, MembershipSnapshot settled) {
        if (manager == null) return false;
        Team team = manager.getTeamForPlayerID(player).orElse(null);
        // No team or the player's own team is current only when nothing was settled.
        if (team == null || team.isPlayerTeam()) return settled == null;
        // A server team, a party with no settled snapshot, or an unsettled party all count as not
        // current.
        if (!team.isPartyTeam() || settled == null || !team.isValid() || team.isClientTeam()) {
            return false;
        }
        if (!settled.pool().id().equals(team.getId())) return false;
        Set<UUID> members = team.getMembers();
        // Settled members are compared as a set, so their order and duplicates don't matter but
        // any added or removed member does; the owner must still be the recovery recipient.
        if (!members.equals(new HashSet<>(settled.members()))
                || !team.getOwner().equals(settled.recoveryRecipient())) return false;
        TeamRank rank = team.getRankForPlayer(player);
        boolean commander = rank.isOfficerOrBetter();
        // The snapshot's MANAGE permission must agree with the current rank, e.g. a player
        // promoted to officer whose snapshot still denies MANAGE gives false.
        return rank.isMemberOrBetter()
                && settled.allows(player, PoolCapability.MANAGE) == commander;
    }

    /**
     * Converts FTB team callbacks into an invalidation of the loaded manager's server.
     */
    public static BiConsumer<Team, Team> teamInvalidation(Consumer<MinecraftServer> invalidate) {
        // The server is looked up when the callback fires, not when the handler is built; with no
        // loaded manager the callback does nothing.
        return teamInvalidation(() -> {
            FTBTeamsAPI.API api = FTBTeamsAPI.api();
            if (api != null && api.isManagerLoaded()) {
                invalidate.accept(api.getManager().getServer());
            }
        });
    }

    /** Invalidates when either team is a server-side party. */
    static BiConsumer<Team, Team> teamInvalidation(Runnable invalidate) {
        // Either side of the pair can trigger it, e.g. a player moving from a party to their own
        // team invalidates through the party argument; a null side counts as no party.
        return (first, second) -> observeEvent(() -> {
            if (serverParty(first) || serverParty(second)) invalidate.run();
        });
    }

    /**
     * Runs an event callback through the optional-integration guard; periodic roster polling
     * stays enabled if it fails.
     */
    public static void observeEvent(Runnable event) {
        // The lambda's Boolean.TRUE only satisfies attempt's value-returning callback and is not
        // used.
        OptionalIntegration.attempt("ftb_teams",
                "membership event callback; periodic roster polling remains enabled", () -> {
                    event.run();
                    return Boolean.TRUE;
                });
    }

    /**
     * Does not check isValid, so deleted or unsettled parties still trigger invalidation.
     */
    private static boolean serverParty(Team team) {
        return team != null && team.isPartyTeam() && !team.isClientTeam();
    }

    /** Every manager event except a save invalidates the manager's server. */
    public static Consumer<TeamManagerEvent.Data> managerInvalidation(
            Consumer<MinecraftServer> invalidate) {
        return event -> observeEvent(() -> {
            // The server comes from the event's own manager rather than from an API lookup.
            if (event.action() != TeamManagerEvent.Action.SAVED) {
                invalidate.accept(event.manager().getServer());
            }
        });
    }

    @Override
    public void installInvalidation(Consumer<MinecraftServer> invalidate) {
        // Delegates to the platform bridge, whose listeners feed the handlers built by
        // teamInvalidation and managerInvalidation.
        FtbTeamsEventBridge.install(invalidate);
    }
}
