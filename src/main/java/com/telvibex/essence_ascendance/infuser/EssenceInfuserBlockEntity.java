package com.telvibex.essence_ascendance.infuser;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of the essence infuser: holds the workpiece being infused.
 */
public class EssenceInfuserBlockEntity extends BlockEntity {
    public static final int SLOTS = 1;
    private final ItemStack[] items = {ItemStack.EMPTY};

    public EssenceInfuserBlockEntity(BlockPos pos, BlockState state) {
        super(EssenceInfuserContent.ESSENCE_INFUSER_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
    }
}
