/*
 * Connects the pylon block to its block entity. Each placed block gets its own
 * EssencePylonBlockEntity. A server-side placement by a player is handed to that entity so it can
 * bind and link itself. A bare-hand use asks the entity to open its menu, and falls back to
 * TeamInterfaceNetworkService's restricted view when the player is refused. Client-side players,
 * and positions without a pylon entity, pass the interaction on.
 */
package com.telvibex.essence_ascendance.pylon;

import com.telvibex.essence_ascendance.network.TeamInterfaceNetworkService;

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
 * The pylon block: placing it binds the pylon to the placer and links it to a crucible nearby;
 * using it opens the pylon menu.
 */
public class EssencePylonBlock extends Block implements EntityBlock {
    public EssencePylonBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EssencePylonBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only a server player placer reaches placed. Placement on the client or by any other
        // entity sets up no binding or link here.
        if (placer instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof EssencePylonBlockEntity pylon) {
            pylon.placed(player);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(player instanceof ServerPlayer server) || !(level.getBlockEntity(pos) instanceof EssencePylonBlockEntity pylon)) {
            return InteractionResult.PASS;
        }
        // open returns false when the pylon's binding does not allow the USE action for this
        // player. The restricted interface is then shown and FAIL is returned, so the use is not
        // treated as successful.
        if (pylon.open(server)) return InteractionResult.SUCCESS;
        TeamInterfaceNetworkService.openRestricted(server, pylon);
        return InteractionResult.FAIL;
    }
}
