// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent: a player joined a party.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public final class PlayerJoinedPartyTeamEvent {
    private PlayerJoinedPartyTeamEvent() {}

    public record Data(Team team) {}
}
