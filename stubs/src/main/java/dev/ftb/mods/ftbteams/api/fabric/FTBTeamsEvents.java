// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.fabric.FTBTeamsEvents: the Fabric-side events; listeners are called in order.
package dev.ftb.mods.ftbteams.api.fabric;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerTransferredOwnershipEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamDeletedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamManagerEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;
import java.util.function.Consumer;

public final class FTBTeamsEvents {
    public static final Event<Consumer<TeamManagerEvent.Data>> TEAM_MANAGER = event();
    public static final Event<Consumer<TeamCreatedEvent.Data>> TEAM_CREATED = event();
    public static final Event<Consumer<TeamDeletedEvent.Data>> TEAM_DELETED = event();
    public static final Event<Consumer<PlayerChangedTeamEvent.Data>> PLAYER_CHANGED_TEAM = event();
    public static final Event<Consumer<PlayerJoinedPartyTeamEvent.Data>> PLAYER_JOINED_PARTY_TEAM = event();
    public static final Event<Consumer<PlayerLeftPartyTeamEvent.Data>> PLAYER_LEFT_PARTY_TEAM = event();
    public static final Event<Consumer<PlayerTransferredOwnershipEvent.Data>> PLAYER_TRANSFERRED_OWNERSHIP = event();
    public static final Event<Consumer<TeamPropertiesChangedEvent.Data>> TEAM_PROPERTIES_CHANGED = event();

    private FTBTeamsEvents() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Event<Consumer<T>> event() {
        return (Event) EventFactory.createLoop(Consumer.class);
    }
}
