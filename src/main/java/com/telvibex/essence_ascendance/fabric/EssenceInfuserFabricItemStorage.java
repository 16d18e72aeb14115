package com.telvibex.essence_ascendance.fabric;

import com.telvibex.essence_ascendance.infuser.EssenceInfuserBlockEntity;

import net.minecraft.world.item.ItemStack;

/**
 * Item storage of the infuser for automation, the same on every side.
 */
final class EssenceInfuserFabricItemStorage extends SlotItemStorage {
    private final EssenceInfuserBlockEntity infuser;

    EssenceInfuserFabricItemStorage(EssenceInfuserBlockEntity infuser) {
        this.infuser = infuser;
    }

    @Override
    protected int slots() {
        return EssenceInfuserBlockEntity.SLOTS;
    }

    @Override
    protected ItemStack get(int slot) {
        return infuser.getItem(slot);
    }

    @Override
    protected void set(int slot, ItemStack stack) {
        infuser.setItem(slot, stack);
    }
}
