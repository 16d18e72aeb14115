/*
 * Places the nexus, records who built it, drops it as an item when a player breaks it, and opens
 * its menu when it is used. The placing player's UUID is stored in the block entity's
 * package-visible builder field. Using the block opens the menu, tells the nexus network service
 * and reports success. On the client, or when no nexus block entity is present, the use passes
 * instead.
 */
package com.telvibex.essence_ascendance.nexus;

import com.telvibex.essence_ascendance.network.AscendanceNexusNetworkService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The nexus block: it remembers who built it; using it opens the nexus menu.
 */
public class AscendanceNexusBlock extends Block implements EntityBlock {
    public AscendanceNexusBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AscendanceNexusBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only a server-side player placer sets a builder; any other placer leaves builder null.
        // setChanged marks the block entity so the UUID is saved.
        if (placer instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof AscendanceNexusBlockEntity nexus) {
            nexus.builder = player.getUUID();
            nexus.setChanged();
        }
    }

    /** Broken by a player, the nexus drops itself. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The drop is spawned only on the logical server, so the client never creates an item
        // entity of its own.
        if (!level.isClientSide()) Block.popResource(level, pos, new ItemStack(this));
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client the player is never a ServerPlayer, so client-side use always passes here.
        if (!(player instanceof ServerPlayer server) || !(level.getBlockEntity(pos) instanceof AscendanceNexusBlockEntity nexus)) {
            return InteractionResult.PASS;
        }
        // The menu opens first, and only then is the network service told that this player opened
        // it.
        server.openMenu(nexus);
        AscendanceNexusNetworkService.opened(server);
        return InteractionResult.SUCCESS;
    }
}
