// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection; holds the command tree the server sent.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;

public class ClientPacketListener {
    private CommandDispatcher<ClientSuggestionProvider> commands = new CommandDispatcher<>();

    public void handleCommands(ClientboundCommandsPacket packet) {
        commands = new CommandDispatcher<>();
    }

    public CommandDispatcher<ClientSuggestionProvider> getCommands() {
        return commands;
    }
}
