// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent: a team was created.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public final class TeamCreatedEvent {
    private TeamCreatedEvent() {}

    public record Data(Team team) {}
}
