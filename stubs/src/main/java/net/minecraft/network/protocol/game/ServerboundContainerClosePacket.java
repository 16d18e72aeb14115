// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundContainerClosePacket: tells the server a client closed its menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundContainerClosePacket(int containerId) implements Packet<Object> {
}
