// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundUseItemPacket: a client's use of the item in a hand, with its prediction sequence.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

public record ServerboundUseItemPacket(InteractionHand getHand, int getSequence) implements Packet<Object> {
}
