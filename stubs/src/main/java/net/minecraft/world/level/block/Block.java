// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block kind with its default state and the item that places it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Items;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

public class Block extends BlockBehaviour implements ItemLike {
    private BlockState defaultState = new BlockState(this);

    public Block(BlockBehaviour.Properties properties) {
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** Called after a placer set this block with an item (the block item's stack). */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** Called as a player breaks the block, before it comes away; returns the state broken. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    /** The registered block item that places this block, or air. */
    @Override
    public Item asItem() {
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem && blockItem.getBlock() == this) return item;
        }
        return Items.AIR;
    }

    /** How long the block takes to break by hand; this host's blocks break at once. */
    public float defaultDestroyTime() {
        return 0.0F;
    }

    /** Drops the stack as an item entity at the centre of the position. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        ItemEntity item = new ItemEntity(level, stack);
        item.setPos(Vec3.atCenterOf(pos));
        level.addFreshEntity(item);
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }
}
