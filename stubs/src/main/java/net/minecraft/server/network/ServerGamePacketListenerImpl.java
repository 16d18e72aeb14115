// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; the game's own packets go nowhere in this host.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ServerboundPickItemFromBlockPacket;
import net.minecraft.network.protocol.game.ServerboundPickItemFromEntityPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundAttackPacket;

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

    /** The client pressed a button of its open menu's screen; the menu acts on it and sends what changed. */
    public void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet) {
        if (player.containerMenu.containerId == packet.containerId() && player.containerMenu.stillValid(player)
                && player.containerMenu.clickMenuButton(player, packet.buttonId())) player.containerMenu.broadcastChanges();
    }

    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
    }

    public void handleAnimate(ServerboundSwingPacket packet) {
    }

    public void handleSetCarriedItem(ServerboundSetCarriedItemPacket packet) {
    }

    public void handlePickItemFromBlock(ServerboundPickItemFromBlockPacket packet) {
    }

    public void handlePickItemFromEntity(ServerboundPickItemFromEntityPacket packet) {
    }

    public void handleContainerClick(ServerboundContainerClickPacket packet) {
    }

    public void handleSetCreativeModeSlot(ServerboundSetCreativeModeSlotPacket packet) {
    }

    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
    }

    public void handleUseItem(ServerboundUseItemPacket packet) {
    }

    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
    }

    public void handleInteract(ServerboundInteractPacket packet) {
    }

    public void handleAttack(ServerboundAttackPacket packet) {
    }
}
