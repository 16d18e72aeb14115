// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent: a player left a party.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public final class PlayerLeftPartyTeamEvent {
    private PlayerLeftPartyTeamEvent() {}

    public record Data(Team team) {}
}
