package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.infuser.EssentiumBlock;
import com.telvibex.essence_ascendance.infuser.EssentiumCarrierData;

import net.minecraft.world.item.ItemStack;

/** How an essentium carrier looks: its tint layers and the essence its item model selects by. */
public final class EssentiumCarrierVisuals {
    private EssentiumCarrierVisuals() {
    }

    /** The tint of a layer by the carrier's grade, as the essentium block tints; -1 (none) when it holds nothing valid. */
    public static int itemTint(ItemStack stack, int layer) {
        return EssentiumCarrierData.readValidated(stack).map(value -> EssentiumBlock.tint(value.grade(), layer)).orElse(-1);
    }

    /** The index of the carrier's essence in EssenceTypes.ORDERED, or -1 when it holds nothing valid. */
    public static float modelPropertyValue(ItemStack stack) {
        return EssentiumCarrierData.readValidated(stack).map(value -> (float) EssenceTypes.ORDERED.indexOf(value.essence())).orElse(-1F);
    }
}
