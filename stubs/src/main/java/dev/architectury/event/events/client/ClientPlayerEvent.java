// Stand-in for Architectury's dev.architectury.event.events.client.ClientPlayerEvent: fired when the client's player leaves the world.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.client.player.LocalPlayer;

public interface ClientPlayerEvent {
    Event<ClientPlayerQuit> CLIENT_PLAYER_QUIT = EventFactory.createLoop(ClientPlayerQuit.class);

    interface ClientPlayerQuit {
        void quit(LocalPlayer player);
    }
}
