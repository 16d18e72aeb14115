// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.TeamManagerEvent: a manager loaded or saved.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.TeamManager;

public final class TeamManagerEvent {
    private TeamManagerEvent() {}

    public enum Action { LOADED, SAVED }

    public record Data(TeamManager manager, Action action) {}
}
