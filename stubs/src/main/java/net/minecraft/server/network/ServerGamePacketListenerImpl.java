// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; the game's own packets go nowhere in this host.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public boolean isAcceptingMessages() {
        return true;
    }

    /** Game packets reach the player's client when a client host has connected one, else go nowhere. */
    public void send(Packet<?> packet) {
        if (client != null) client.handle(packet);
    }

    public void ackBlockChangesUpTo(int sequence) {
    }

    private ClientPacketListener client;

    /** Host: the client this player plays from. */
    public void connectClient(ClientPacketListener client) {
        this.client = client;
    }

    /** The client closed its menu; the server closes it too if it is still the open one. */
    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        if (player.containerMenu.containerId == packet.containerId()) player.doCloseContainer();
    }
}
