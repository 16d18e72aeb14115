/*
 * Appends one tooltip line per essence the stack yields, taking the yields from one of two sources
 * by item kind. An essentium carrier reports its validated stored essence. Any other item uses the
 * per-item yields synced from the server. Yields are micro units, shown truncated to whole amounts
 * in EssenceTypes.ORDERED order.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.infuser.EssentiumCarrierData;
import com.telvibex.essence_ascendance.text.EssenceText;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Appends the mod's generated lines to an item tooltip: the essence an essentium carrier yields, else what the item dissolves into. */
public final class EssenceTooltipPipeline {
    private EssenceTooltipPipeline() {
    }

    /** One "essence: whole amount" line per essence, in essence order. */
    public static void apply(ItemStack stack, List<Component> tooltip, Item.TooltipContext context, TooltipFlag flag) {
        if (stack.isEmpty()) return;
        // The filter drops carriers whose amount is above Long.MAX_VALUE / 1,000,000, the largest
        // count whose micro-unit value still fits in a long. Such carriers, like unreadable ones,
        // fall back to an empty map and add no line.
        Map<Identifier, Long> yields = EssentiumCarrierData.isEssentium(stack)
                ? EssentiumCarrierData.readValidated(stack)
                        .filter(value -> value.amount() <= Long.MAX_VALUE / 1_000_000L)
                        .map(value -> Map.of(value.essence().id(), EssentiumCarrierData.extractionYieldMicroUnits(value)))
                        .orElse(Map.of())
                : ItemEssenceTooltipClientState.yields(stack);
        for (EssenceDefinition essence : EssenceTypes.ORDERED) {
            Long micros = yields.get(essence.id());
            // Integer division truncates, so 2,500,000 micro units show as 2; essences missing
            // from the map add no line.
            if (micros != null) tooltip.add(EssenceText.essence(essence).append(": " + EssenceText.wholeAmount(micros / 1_000_000L)));
        }
    }
}
