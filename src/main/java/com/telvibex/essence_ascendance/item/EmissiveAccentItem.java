package com.telvibex.essence_ascendance.item;

import net.minecraft.world.item.ItemStack;

/**
 * Maps an item model tint index to the tint index whose color drives material emission.
 */
public interface EmissiveAccentItem {
    /** Returns the tint index whose color drives material emission; by default the model tint index itself. */
    default int materialTintIndex(int modelTintIndex) { return modelTintIndex; }

    /**
     * Items that do not implement the interface keep the model tint index unchanged.
     */
    static int materialTintIndex(ItemStack stack, int modelTintIndex) {
        return stack.getItem() instanceof EmissiveAccentItem accent
                ? accent.materialTintIndex(modelTintIndex) : modelTintIndex;
    }
}
