// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundCommandsPacket: the command tree sent to a client.
package net.minecraft.network.protocol.game;

public class ClientboundCommandsPacket {
}
