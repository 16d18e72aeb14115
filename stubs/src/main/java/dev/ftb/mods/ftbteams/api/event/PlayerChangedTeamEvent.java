// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent: a player moved to another team.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public final class PlayerChangedTeamEvent {
    private PlayerChangedTeamEvent() {}

    public record Data(Team team) {}
}
