package com.telvibex.essence_ascendance.attunement;

import net.minecraft.world.item.ItemStack;

/** What a workstation took from an input slot. */
public final class AttunementWorkstations {
    private AttunementWorkstations() {
    }

    /** Items of the input gone from the slot: all of them when the slot now holds another item. */
    public static int consumed(ItemStack before, ItemStack after) {
        if (before.isEmpty()) return 0;
        if (after.isEmpty() || after.getItem() != before.getItem()) return before.getCount();
        return Math.max(0, before.getCount() - after.getCount());
    }
}
