package com.telvibex.essence_ascendance.valuation;

import com.telvibex.essence_ascendance.balance.config.BalanceOverrides;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/** The overrides of the generation being prepared; none until configured. */
final class ValuationGenerationInputs {
    private static volatile BalanceOverrides overrides;

    private ValuationGenerationInputs() {
    }

    static void configure(BalanceOverrides value) {
        overrides = value;
    }

    static void clear() {
        overrides = null;
    }

    /** An item is valued unless an override excludes it. */
    static boolean itemAllowed(Item item) {
        BalanceOverrides current = overrides;
        return current == null || !current.excludedItems().contains(id(item));
    }

    /** The explicit resource value of the item, or null when none is given. */
    static Double economicValue(Item item) {
        BalanceOverrides current = overrides;
        return current == null ? null : current.economicValues().get(id(item));
    }

    private static String id(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }
}
