package com.telvibex.essence_ascendance.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Server-side checks that a menu or a machine is still the one a player may act on. */
public final class ServerMenuAccess {
    /** Block interaction reach, in blocks from the eyes to the block centre. */
    private static final double REACH = 8.0;

    private ServerMenuAccess() {}

    /** The block entity is the live one at its position in a loaded chunk of a server level. */
    public static boolean isLoaded(BlockEntity blockEntity) {
        return blockEntity.getLevel() instanceof ServerLevel level && !blockEntity.isRemoved()
                && level.hasChunkAt(blockEntity.getBlockPos())
                && level.getBlockEntity(blockEntity.getBlockPos()) == blockEntity;
    }

    public static boolean canReach(Player player, BlockEntity blockEntity) {
        return player != null && player.isAlive() && isLoaded(blockEntity) && player.level() == blockEntity.getLevel()
                && player.getEyePosition().distanceToSqr(Vec3.atCenterOf(blockEntity.getBlockPos())) <= REACH * REACH;
    }

    /** The menu is the one the player has open and it is still valid for them. */
    public static boolean isCurrent(ServerPlayer player, AbstractContainerMenu menu) {
        return menu != null && player.containerMenu == menu && menu.stillValid(player);
    }
}
