/*
 * Contract for a generation data provider: only id is required; the defaults give priority 0, no
 * dependencies or axes, required status and available readiness.
 */
package com.telvibex.essence_ascendance.balance.engine;

import com.telvibex.essence_ascendance.valuation.GenerationDataSnapshot;

import java.util.List;
import java.util.Set;

public interface GenerationProvider {
    String id();
    default int priority() { return 0; }
    default List<String> dependencyModIds() { return List.of(); }
    default Set<CapabilityAxis> capabilityAxes() { return Set.of(); }
    default boolean requiredForGeneration() { return true; }
    default ProviderReadiness readiness(GenerationDataSnapshot inputs) { return ProviderReadiness.available(); }
}
