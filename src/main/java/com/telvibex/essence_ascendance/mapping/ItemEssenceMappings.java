package com.telvibex.essence_ascendance.mapping;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.valuation.ProceduralValuationEngine;

import dev.architectury.event.events.common.LifecycleEvent;

import net.minecraft.server.MinecraftServer;

/**
 * Installs the item essence mappings from the server's valuation once the server has started, and
 * drops them with the valuation when it stops.
 */
public final class ItemEssenceMappings {
    private static boolean initialized;

    private ItemEssenceMappings() {}

    public static void init() {
        if (initialized) return;
        initialized = true;
        LifecycleEvent.SERVER_STARTED.register(ItemEssenceMappings::rebuild);
        LifecycleEvent.SERVER_STOPPED.register(server -> {
            ItemEssenceMappingRegistry.clear();
            ProceduralValuationEngine.clear();
        });
    }

    /** A failed valuation leaves no mapping installed, so nothing dissolves on stale values. */
    static void rebuild(MinecraftServer server) {
        try {
            ItemEssenceMappingRegistry.install(ProceduralValuationEngine.evaluateAll(server));
            EssenceAscendance.LOGGER.info("Item essence mappings installed: {}", ProceduralValuationEngine.summary(server));
        } catch (RuntimeException failure) {
            ItemEssenceMappingRegistry.clear();
            EssenceAscendance.LOGGER.warn("Item essence mappings not installed: {}", failure.toString());
        }
    }
}
