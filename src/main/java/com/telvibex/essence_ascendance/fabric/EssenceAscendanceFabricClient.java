/*
 * Fabric client entry point: at client startup it hands the shared client setup a callback that
 * registers item model predicates through Fabric's predicate registry.
 */
package com.telvibex.essence_ascendance.fabric;

import com.telvibex.essence_ascendance.client.EssenceAscendanceClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.object.builder.v1.client.model.FabricModelPredicateProviderRegistry;

public final class EssenceAscendanceFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        EssenceAscendanceClient.init(FabricModelPredicateProviderRegistry::register);
    }
}
