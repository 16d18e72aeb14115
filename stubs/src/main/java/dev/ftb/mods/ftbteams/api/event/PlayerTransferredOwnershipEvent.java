// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.PlayerTransferredOwnershipEvent: a party's owner changed.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public final class PlayerTransferredOwnershipEvent {
    private PlayerTransferredOwnershipEvent() {}

    public record Data(Team team) {}
}
