// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundMovePlayerPacket: a client's new position and rotation.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundMovePlayerPacket() implements Packet<Object> {
}
