/*
 * Registers NeoForge listeners for FTB Teams events and routes each event's data into the
 * provider's invalidation handlers. One team handler and one manager handler are built per install
 * call and shared by all listeners. Each listener casts the event data to its specific type inside
 * observeEvent, so a failing cast or accessor is guarded too, on top of the guard the handlers
 * apply to their own work.
 */
package com.telvibex.essence_ascendance.team.compat.neoforge;

import com.telvibex.essence_ascendance.team.compat.FtbTeamsMembershipProvider;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerTransferredOwnershipEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamDeletedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamManagerEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;
import dev.ftb.mods.ftbteams.api.neoforge.FTBTeamsEvent;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;

public final class FtbTeamsEventBridgeImpl {
    private FtbTeamsEventBridgeImpl() {
    }

    /**
     * Each call adds another eight listeners, so after repeated calls one event would invalidate
     * once per call.
     */
    public static void install(Consumer<MinecraftServer> invalidate) {
        BiConsumer<Team, Team> teamChanged = FtbTeamsMembershipProvider.teamInvalidation(invalidate);
        Consumer<TeamManagerEvent.Data> managerChanged =
                FtbTeamsMembershipProvider.managerInvalidation(invalidate);

        // Goes through managerInvalidation, so the event's action decides the outcome; only SAVED
        // is ignored.
        NeoForge.EVENT_BUS.addListener((FTBTeamsEvent.ManagerLoaded event) ->
                FtbTeamsMembershipProvider.observeEvent(
                        () -> managerChanged.accept((TeamManagerEvent.Data) event.getEventData())));
        // Single-team events pass null as the second team, which counts as no party.
        NeoForge.EVENT_BUS.addListener((FTBTeamsEvent.Created event) ->
                FtbTeamsMembershipProvider.observeEvent(
                        () -> teamChanged.accept(((TeamCreatedEvent.Data) event.getEventData()).team(), null)));
        NeoForge.EVENT_BUS.addListener((FTBTeamsEvent.Deleted event) ->
                FtbTeamsMembershipProvider.observeEvent(
                        () -> teamChanged.accept(((TeamDeletedEvent.Data) event.getEventData()).team(), null)));
        // Passes both the new and the previous team, so leaving one party for another invalidates
        // through either side.
        NeoForge.EVENT_BUS.addListener((FTBTeamsEvent.ChangedTeam event) ->
                FtbTeamsMembershipProvider.observeEvent(
                        () -> teamChanged.accept(((PlayerChangedTeamEvent.Data) event.getEventData()).team(),
                                        ((PlayerChangedTeamEvent.Data) event.getEventData()).previousTeam())));
        NeoForge.EVENT_BUS.addListener((FTBTeamsEvent.JoinedPartyTeam event) ->
                FtbTeamsMembershipProvider.observeEvent(
                        () -> teamChanged.accept(((PlayerJoinedPartyTeamEvent.Data) event.getEventData()).team(),
                                        ((PlayerJoinedPartyTeamEvent.Data) event.getEventData()).previousTeam())));
        // Here the second argument is the player's own team; the party that was left is the side
        // that triggers invalidation.
        NeoForge.EVENT_BUS.addListener((FTBTeamsEvent.LeftPartyTeam event) ->
                FtbTeamsMembershipProvider.observeEvent(
                        () -> teamChanged.accept(((PlayerLeftPartyTeamEvent.Data) event.getEventData()).team(),
                                        ((PlayerLeftPartyTeamEvent.Data) event.getEventData()).playerTeam())));
        NeoForge.EVENT_BUS.addListener((FTBTeamsEvent.TransferredOwnership event) ->
                FtbTeamsMembershipProvider.observeEvent(
                        () -> teamChanged.accept(((PlayerTransferredOwnershipEvent.Data) event.getEventData()).team(), null)));
        // Property changes can include the party name that teamName reads.
        NeoForge.EVENT_BUS.addListener((FTBTeamsEvent.TeamPropertiesChanged event) ->
                FtbTeamsMembershipProvider.observeEvent(
                        () -> teamChanged.accept(((TeamPropertiesChangedEvent.Data) event.getEventData()).team(), null)));
    }
}
