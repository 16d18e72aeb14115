// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundInteractPacket: a client's use on an entity, with the hand used.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

public record ServerboundInteractPacket(InteractionHand hand) implements Packet<Object> {
}
