// Stand-in for Architectury's dev.architectury.event.events.client.ClientTickEvent: fired before and after each client tick.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.client.Minecraft;

public interface ClientTickEvent {
    Event<Client> CLIENT_PRE = EventFactory.createLoop(Client.class);
    Event<Client> CLIENT_POST = EventFactory.createLoop(Client.class);

    interface Client {
        void tick(Minecraft minecraft);
    }
}
