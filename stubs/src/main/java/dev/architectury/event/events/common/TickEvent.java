// Stand-in for Architectury's dev.architectury.event.events.common.TickEvent: server and player tick events.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public interface TickEvent {
    Event<Server> SERVER_PRE = EventFactory.createLoop(Server.class);
    Event<Server> SERVER_POST = EventFactory.createLoop(Server.class);
    /**
     * Architectury also has PLAYER_PRE and level tick events, which this stub lacks.
     */
    Event<PlayerTick> PLAYER_POST = EventFactory.createLoop(PlayerTick.class);

    interface Server {
        void tick(MinecraftServer server);
    }

    interface PlayerTick {
        void tick(Player player);
    }
}
