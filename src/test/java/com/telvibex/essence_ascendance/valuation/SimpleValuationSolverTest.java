/*
 * Checks that SimpleValuationSolver derives values from recipe ratios on a chain of three items
 * linked by nine-to-one crafts, each item carrying a seed. The solve helper runs the solver on a
 * ProductionGraph built with an empty second list and copies only the amounts into a sorted map
 * for comparison.
 */
package com.telvibex.essence_ascendance.valuation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvibex.essence_ascendance.balance.economy.ProductionGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class SimpleValuationSolverTest {
    /**
     * The ingot and block seeds (150 and 1350) differ from 9 and 81 times the nugget's 18, so the
     * expected 162 and 1458 show that the recipe ratios, not these seeds, set their values.
     */
    private static final Map<String, SimpleValuationSolver.Seed> SEEDS = Map.of(
            "n:nugget", new SimpleValuationSolver.Seed(18, 4, Map.of("gathering", 1.0)),
            "n:ingot", new SimpleValuationSolver.Seed(150, 4, Map.of("gathering", 1.0)),
            "n:block", new SimpleValuationSolver.Seed(1350, 2, Map.of("gathering", 1.0)));

    /**
     * Builds one crafting process named from_to_to that takes inputs of from and gives outputs of
     * to, with conservation_complete set to true.
     */
    private static ProductionGraph.Process recipe(String from, int inputs, String to, int outputs) {
        return new ProductionGraph.Process(from + "_to_" + to, "minecraft:crafting",
                List.of(new ProductionGraph.Input(List.of(from), inputs, true)),
                List.of(new ProductionGraph.Output(to, outputs, 1.0, false)), 0, 0, "test", 0.9,
                Map.of("conservation_complete", "true"));
    }

    private static Map<String, Long> solve(List<ProductionGraph.Process> recipes) {
        Map<String, Long> amounts = new TreeMap<>();
        SimpleValuationSolver.solve(SEEDS, new ProductionGraph(recipes, List.of())).values()
                .forEach((id, value) -> amounts.put(id, value.amount()));
        return amounts;
    }

    @Test
    void valuesFollowTheRecipeRatios() {
        // The expected chain is 18, then 18 × 9 = 162, then 162 × 9 = 1458.
        List<ProductionGraph.Process> crafting = new ArrayList<>(List.of(
                recipe("n:nugget", 9, "n:ingot", 1), recipe("n:ingot", 9, "n:block", 1)));
        // One-way recipes compose upward from the nugget's seed.
        assertEquals(Map.of("n:nugget", 18L, "n:ingot", 162L, "n:block", 1458L), solve(crafting));
        // With the reverse recipes the three form one exact conversion family anchored on the nugget.
        crafting.add(recipe("n:ingot", 1, "n:nugget", 9));
        // Adding the reverse splits (one ingot to nine nuggets, one block to nine ingots) must
        // leave every value unchanged.
        crafting.add(recipe("n:block", 1, "n:ingot", 9));
        assertEquals(Map.of("n:nugget", 18L, "n:ingot", 162L, "n:block", 1458L), solve(crafting));
        // The status shows the block was valued as part of the exact conversion family.
        assertEquals("ESTIMATED_EXACT_CONVERSION_FAMILY", SimpleValuationSolver.solve(SEEDS,
                new ProductionGraph(crafting, List.of())).values().get("n:block").status());
    }
}
