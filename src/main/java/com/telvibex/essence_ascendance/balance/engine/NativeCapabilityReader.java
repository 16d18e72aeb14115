package com.telvibex.essence_ascendance.balance.engine;

import java.util.List;

import net.minecraft.world.item.enchantment.Enchantment;

/** Measures the capabilities of native definitions. */
final class NativeCapabilityReader {
    private NativeCapabilityReader() {}

    /**
     * The measured effects of an enchantment at a level. The host's enchantment effect components
     * are of no kind this reader measures, so none is returned and the enchantment is valued from
     * the equipment it supports.
     */
    static List<CapabilityEvidence.Measurement> enchantmentMeasurements(
            String subject, Enchantment enchantment, int level, boolean conditional, CapabilitySink actions) {
        return List.of();
    }
}
