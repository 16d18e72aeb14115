// Stand-in for Architectury's dev.architectury.event.events.common.LifecycleEvent: server start/stop and level load events.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public interface LifecycleEvent {
    Event<ServerState> SERVER_STARTING = EventFactory.createLoop(ServerState.class);
    Event<ServerState> SERVER_STARTED = EventFactory.createLoop(ServerState.class);
    Event<ServerState> SERVER_STOPPING = EventFactory.createLoop(ServerState.class);
    Event<ServerState> SERVER_STOPPED = EventFactory.createLoop(ServerState.class);
    /**
     * Architectury also declares level unload and save events, which this stub lacks.
     */
    Event<ServerLevelState> SERVER_LEVEL_LOAD = EventFactory.createLoop(ServerLevelState.class);

    interface ServerState {
        void stateChanged(MinecraftServer server);
    }

    interface ServerLevelState {
        void act(ServerLevel level);
    }
}
