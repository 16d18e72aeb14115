// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundContainerClosePacket: tells a client the server closed its menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerClosePacket(int containerId) implements Packet<Object> {
}
