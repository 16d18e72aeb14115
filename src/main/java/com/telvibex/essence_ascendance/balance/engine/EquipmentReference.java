package com.telvibex.essence_ascendance.balance.engine;

import java.util.Map;
import java.util.Set;

/**
 * One equipment item as a strength reference: its slot, catalog stage, measured capability axes,
 * capability tags and native attribute modifiers.
 */
public record EquipmentReference(String itemId, String slot, ProgressionBand stage, Map<CapabilityAxis, Double> axes,
        Set<String> capabilities, boolean reachable, boolean included, double confidence, String reason,
        NativeAttributeContribution attributeModifiers) {
    public EquipmentReference {
        axes = Map.copyOf(axes);
        capabilities = Set.copyOf(capabilities);
    }

    /** Only reachable, included rows shape rankings and ceilings. */
    public boolean usableReference() {
        return reachable && included;
    }
}
