package com.telvibex.essence_ascendance.network;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Server checks that a player may still act on a block entity through its menu. */
public final class ServerMenuAccess {
    private static final double REACH_SQR = 8.0 * 8.0;

    private ServerMenuAccess() {
    }

    /** The block entity is the live one at its position, in a loaded chunk. */
    public static boolean isLoaded(BlockEntity blockEntity) {
        return blockEntity.getLevel() != null && !blockEntity.isRemoved()
                && blockEntity.getLevel().hasChunkAt(blockEntity.getBlockPos())
                && blockEntity.getLevel().getBlockEntity(blockEntity.getBlockPos()) == blockEntity;
    }

    /** The player is in the block entity's level and within eight blocks of its centre. */
    public static boolean canReach(Player player, BlockEntity blockEntity) {
        return player != null && player.level() == blockEntity.getLevel() && isLoaded(blockEntity)
                && player.position().distanceToSqr(blockEntity.getBlockPos().getX() + 0.5,
                blockEntity.getBlockPos().getY() + 0.5, blockEntity.getBlockPos().getZ() + 0.5) <= REACH_SQR;
    }
}
