/*
 * A generation provider whose collect takes a snapshot and a graph and returns a graph.
 */
package com.telvibex.essence_ascendance.balance.economy;

import com.telvibex.essence_ascendance.balance.engine.GenerationProvider;
import com.telvibex.essence_ascendance.valuation.GenerationDataSnapshot;

public interface ProductionProvider extends GenerationProvider {
    ProductionGraph collect(GenerationDataSnapshot snapshot, ProductionGraph graph);
}
