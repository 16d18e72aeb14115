// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundUseItemOnPacket: a client's use of a hand's item on a block face, with its prediction sequence.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;

public record ServerboundUseItemOnPacket(InteractionHand getHand, BlockHitResult getHitResult, int getSequence) implements Packet<Object> {
}
