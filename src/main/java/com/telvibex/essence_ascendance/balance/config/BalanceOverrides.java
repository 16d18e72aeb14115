package com.telvibex.essence_ascendance.balance.config;

import java.util.Map;
import java.util.Set;

/**
 * Explicit valuation overrides by item id: a resource value that replaces the estimate, and items
 * excluded from valuation.
 */
public record BalanceOverrides(Map<String, Double> economicValues, Set<String> excludedItems) {
    public BalanceOverrides {
        economicValues = Map.copyOf(economicValues);
        excludedItems = Set.copyOf(excludedItems);
    }
}
