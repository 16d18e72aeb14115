/*
 * Block side of the essence crucible. It creates the block entity and forwards placement and
 * clicks to it. A server player's placement binds it, a click with an item tries to dissolve that
 * item, and an empty-hand click opens the menu or, failing the USE check, the restricted team
 * screen. Clients and positions without the crucible entity just report SUCCESS and change
 * nothing.
 */
package com.telvibex.essence_ascendance.crucible;

import com.telvibex.essence_ascendance.machine.MachineAction;
import com.telvibex.essence_ascendance.network.EssenceCrucibleNetworkService;
import com.telvibex.essence_ascendance.network.TeamInterfaceNetworkService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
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

/** The essence crucible block: binds to its placer, takes held items, and opens its menu. */
public class EssenceCrucibleBlock extends Block implements EntityBlock {
    public EssenceCrucibleBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EssenceCrucibleBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only a server-side player binds the crucible; any other living placer leaves it unbound.
        if (placer instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof EssenceCrucibleBlockEntity crucible) {
            crucible.placed(player);
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Returning this lets the game fall through to useWithoutItem for an empty hand.
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // The client has no authority here, so it reports success and leaves the real insert to
        // the server's call.
        if (!(player instanceof ServerPlayer server) || !(level.getBlockEntity(pos) instanceof EssenceCrucibleBlockEntity crucible)) {
            return InteractionResult.SUCCESS;
        }
        // FAIL means insert refused, because the player lacks inventory rights, the slot is
        // occupied, nothing dissolves, or the pool is full. The held stack is then left untouched.
        return crucible.insert(server, stack) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(player instanceof ServerPlayer server) || !(level.getBlockEntity(pos) instanceof EssenceCrucibleBlockEntity crucible)) {
            return InteractionResult.SUCCESS;
        }
        // Players without USE rights see the restricted team view instead of the container menu.
        if (!crucible.authorize(server, MachineAction.USE)) {
            TeamInterfaceNetworkService.openRestricted(server, crucible);
            return InteractionResult.FAIL;
        }
        server.openMenu(crucible);
        // Pushes crucible state to this player right after the menu opens.
        EssenceCrucibleNetworkService.forceSync(server);
        return InteractionResult.SUCCESS;
    }
}
