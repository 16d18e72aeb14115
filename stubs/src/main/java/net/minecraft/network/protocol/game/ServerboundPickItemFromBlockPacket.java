// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundPickItemFromBlockPacket: a client's pick-block on a block.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundPickItemFromBlockPacket() implements Packet<Object> {
}
