// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; the game's own packets go nowhere in this host.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public boolean isAcceptingMessages() {
        return true;
    }

    public void send(Packet<?> packet) {
    }

    public void ackBlockChangesUpTo(int sequence) {
    }
}
