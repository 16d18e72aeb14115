// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundPlayerActionPacket: a client's block-breaking or hand action at a position, with its prediction sequence.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

public record ServerboundPlayerActionPacket(Action getAction, BlockPos getPos, int getSequence) implements Packet<Object> {
    public enum Action { START_DESTROY_BLOCK, STOP_DESTROY_BLOCK, ABORT_DESTROY_BLOCK }
}
