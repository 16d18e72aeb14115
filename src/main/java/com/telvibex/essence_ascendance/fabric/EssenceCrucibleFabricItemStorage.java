package com.telvibex.essence_ascendance.fabric;

import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/**
 * Item storage of the crucible for automation, on the side it was looked up from (null for any
 * side; the entry point has already checked that the side takes a connection).
 */
final class EssenceCrucibleFabricItemStorage extends SlotItemStorage {
    private final EssenceCrucibleBlockEntity crucible;

    EssenceCrucibleFabricItemStorage(EssenceCrucibleBlockEntity crucible, Direction direction) {
        this.crucible = crucible;
    }

    @Override
    protected int slots() {
        return EssenceCrucibleBlockEntity.SLOTS;
    }

    @Override
    protected ItemStack get(int slot) {
        return crucible.getItem(slot);
    }

    @Override
    protected void set(int slot, ItemStack stack) {
        crucible.setItem(slot, stack);
    }
}
