// Stand-in for Minecraft's net.minecraft.server.level.ServerEntity: the server's tracker of one entity for the players that see it; a mixin target only (the host runs none of its code).
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.network.protocol.Packet;

public class ServerEntity {
    private final Entity entity;

    public ServerEntity(Entity entity) {
        this.entity = entity;
    }

    private Synchronizer synchronizer;

    void sendChanges() {}

    /** Sends packets to the players tracking this entity. */
    public interface Synchronizer {
        void sendToTrackingPlayers(Packet<?> packet);
    }

    public void addPairing(ServerPlayer player) {
    }

    public void removePairing(ServerPlayer player) {
    }
}
