// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket: tells a client the new value of a data slot of its open menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerSetDataPacket(int containerId, int id, int value) implements Packet<Object> {
}
