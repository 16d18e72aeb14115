// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundPickItemFromEntityPacket: a client's pick-block on an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundPickItemFromEntityPacket() implements Packet<Object> {
}
