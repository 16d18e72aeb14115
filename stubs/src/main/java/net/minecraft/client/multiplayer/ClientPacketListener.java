// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection; holds the command tree the server sent, opens and closes menu screens and updates the open menu's data slots.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;

public class ClientPacketListener {
    private final ServerGamePacketListenerImpl server;
    private CommandDispatcher<ClientSuggestionProvider> commands = new CommandDispatcher<>();

    public void handleCommands(ClientboundCommandsPacket packet) {
        commands = new CommandDispatcher<>();
    }

    public CommandDispatcher<ClientSuggestionProvider> getCommands() {
        return commands;
    }

    /** Host: a game packet the server sent this client, handled on the client thread; others are dropped. */
    public void handle(Packet<?> packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (packet instanceof ClientboundOpenScreenPacket open) {
            minecraft.execute(() -> MenuScreens.create(open.type(), minecraft, open.containerId(), open.title()));
        } else if (packet instanceof ClientboundContainerSetDataPacket data) {
            minecraft.execute(() -> {
                if (minecraft.player.containerMenu.containerId == data.containerId()) minecraft.player.containerMenu.setData(data.id(), data.value());
            });
        } else if (packet instanceof ClientboundContainerClosePacket close) {
            minecraft.execute(() -> {
                LocalPlayer player = minecraft.player;
                if (player.containerMenu.containerId != close.containerId()) return;
                player.containerMenu = player.inventoryMenu;
                if (minecraft.screen instanceof AbstractContainerScreen<?>) minecraft.setScreen(null);
            });
        }
    }

    /** Host: the connection to the integrated server, as its player there. */
    public ClientPacketListener(ServerGamePacketListenerImpl server) {
        this.server = server;
        server.connectClient(this);
    }

    /** Sends the server that the client closed its menu. */
    public void send(ServerboundContainerClosePacket packet) {
        server.handleContainerClose(packet);
    }

    /** Sends the server that the client pressed a button of its menu's screen. */
    public void send(ServerboundContainerButtonClickPacket packet) {
        server.handleContainerButtonClick(packet);
    }
}
