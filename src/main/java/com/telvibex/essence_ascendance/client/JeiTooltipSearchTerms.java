/*
 * Collects search words for an item stack. Equipment terms are always included. Essentium carriers
 * add essence terms computed from their extraction yield, fixed tier and infusion words, and their
 * focus tier name, all lowercased. Other items get their ordinary essence terms instead. A null or
 * empty stack yields an empty set.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.infuser.EssentiumCarrierData;
import com.telvibex.essence_ascendance.text.EssenceText;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

public final class JeiTooltipSearchTerms {
    private JeiTooltipSearchTerms() {
    }

    public static Set<String> forStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return Set.of();
        }
        Set<String> result = new LinkedHashSet<>();
        result.addAll(EquipmentTooltipClientState.getSearchTerms(stack));
        if (EssentiumCarrierData.isEssentium(stack)) {
            EssentiumCarrierData.readValidated(stack)
                    .filter(value -> value.amount() <= Long.MAX_VALUE / 1_000_000L)
                    .ifPresent(value -> {
                result.addAll(ItemEssenceTooltipClientState.getDirectSearchTermsMicros(
                        value.essence().id(), EssentiumCarrierData.extractionYieldMicroUnits(value)));
                result.add(EssenceText.term("tier").getString().toLowerCase(Locale.ROOT));
                result.add(EssenceText.term("infusion").getString().toLowerCase(Locale.ROOT));
                result.add(EssenceText.term("infusion_grade").getString().toLowerCase(Locale.ROOT));
                result.add(EssenceText.focusTier(value.grade()).getString().toLowerCase(Locale.ROOT));
            });
        } else {
            result.addAll(ItemEssenceTooltipClientState.getSearchTerms(stack));
        }
        // Duplicates are already merged. copyOf returns an unmodifiable set whose iteration order
        // is not kept.
        return Set.copyOf(result);
    }
}
