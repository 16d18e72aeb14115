// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundContainerClickPacket: a client's click in an open container.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundContainerClickPacket() implements Packet<Object> {
}
