// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent: a team's properties changed.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public final class TeamPropertiesChangedEvent {
    private TeamPropertiesChangedEvent() {}

    public record Data(Team team) {}
}
