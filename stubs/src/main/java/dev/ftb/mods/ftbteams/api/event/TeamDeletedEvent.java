// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.TeamDeletedEvent: a team was deleted.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public final class TeamDeletedEvent {
    private TeamDeletedEvent() {}

    public record Data(Team team) {}
}
