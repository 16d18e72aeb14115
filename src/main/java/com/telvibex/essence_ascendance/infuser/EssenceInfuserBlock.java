/*
 * Places, fills and opens the essence infuser. When a server player places it, the block entity is
 * bound to that player. Using an item puts the whole held stack into an empty workpiece slot after
 * an inventory check. An empty hand or a filled slot falls through to opening the menu after a use
 * check, or to the restricted screen when that check fails.
 */
package com.telvibex.essence_ascendance.infuser;

import com.telvibex.essence_ascendance.machine.MachineAction;
import com.telvibex.essence_ascendance.network.TeamInterfaceNetworkService;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The essence infuser block: binds to its placer's pool and opens its menu for players the pool allows. */
public class EssenceInfuserBlock extends Block implements EntityBlock {
    public EssenceInfuserBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EssenceInfuserBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only a server player triggers binding; other placers leave the infuser unbound.
        if (placer instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof EssenceInfuserBlockEntity infuser)
            infuser.placed(player);
    }

    /** Using a held stack on the infuser puts it into the empty workpiece slot. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // TRY_WITH_EMPTY_HAND makes the game retry as useWithoutItem, so with a filled slot the
        // menu opens instead of the workpiece being swapped.
        if (stack.isEmpty() || level.getBlockEntity(pos) instanceof EssenceInfuserBlockEntity filled && !filled.getItem(0).isEmpty())
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        // The client only reports success; the slot changes on the server alone.
        if (!(player instanceof ServerPlayer server) || !(level.getBlockEntity(pos) instanceof EssenceInfuserBlockEntity infuser))
            return InteractionResult.SUCCESS;
        if (!infuser.authorize(server, MachineAction.INVENTORY)) return InteractionResult.FAIL;
        // The entire held stack moves in with no count limit, and the hand is emptied by setting
        // its count to 0.
        infuser.setItem(0, stack.copy());
        stack.setCount(0);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof EssenceInfuserBlockEntity infuser)) return InteractionResult.FAIL;
        // A refused server player is handed to openRestricted instead of the menu, and the use
        // still fails.
        if (!infuser.authorize(player, MachineAction.USE)) {
            if (player instanceof ServerPlayer server) TeamInterfaceNetworkService.openRestricted(server, infuser);
            return InteractionResult.FAIL;
        }
        // The menu is built around this server-side block entity and titled with the block's
        // translation key.
        player.openMenu(new SimpleMenuProvider((id, inventory, menuPlayer) -> new EssenceInfuserMenu(id, inventory, infuser),
                Component.translatable("block.essence_ascendance.essence_infuser")));
        return InteractionResult.CONSUME;
    }
}
