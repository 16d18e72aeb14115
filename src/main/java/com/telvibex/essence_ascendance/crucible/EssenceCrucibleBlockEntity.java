package com.telvibex.essence_ascendance.crucible;

import com.telvibex.essence_ascendance.machine.BoundMachine;
import com.telvibex.essence_ascendance.machine.MachineBinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of the essence crucible: holds the items fed to it for dissolution.
 */
public class EssenceCrucibleBlockEntity extends BlockEntity implements BoundMachine {
    public static final int SLOTS = 1;
    private final ItemStack[] items = {ItemStack.EMPTY};

    public EssenceCrucibleBlockEntity(BlockPos pos, BlockState state) {
        super(EssenceCrucibleContent.ESSENCE_CRUCIBLE_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
    }

    private final MachineBinding binding = new MachineBinding();

    @Override
    public MachineBinding machineBinding() {
        return binding;
    }

    @Override
    public void bindingChanged() {
        setChanged();
    }
}
