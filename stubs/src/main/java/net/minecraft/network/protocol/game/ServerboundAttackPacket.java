// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundAttackPacket: a client's attack on an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundAttackPacket() implements Packet<Object> {
}
