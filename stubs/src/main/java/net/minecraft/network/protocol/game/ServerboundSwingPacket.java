// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundSwingPacket: tells the server which hand a client swung.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

public record ServerboundSwingPacket(InteractionHand getHand) implements Packet<Object> {
}
