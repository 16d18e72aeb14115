package com.telvibex.essence_ascendance.valuation;

import com.telvibex.essence_ascendance.essence.EssenceDefinition;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * The valuation of one item: its essence amount (whole units) routed to essence families, the
 * pre-recipe estimate, the recipe that bounded it and the evidence behind it.
 */
public record ProceduralValuationResult(
        Identifier itemId,
        long amount,
        long intrinsicEstimate,
        Optional<RecipeChoice> recipe,
        double confidence,
        Map<EssenceDefinition, Long> routed,
        int recipeCount,
        List<String> factors,
        RoutingDiagnostics routing,
        ValueEvidence evidence,
        String status) {
    public ProceduralValuationResult {
        routed = Collections.unmodifiableMap(new LinkedHashMap<>(routed));
        factors = List.copyOf(factors);
    }

    public record RecipeChoice(Identifier id, String family, long amount, int outputCount, boolean conservationComplete) {
    }

    public record RoutingDiagnostics(List<String> signals, ConfidenceBand confidence) {
    }

    public enum ConfidenceBand { LOW, MEDIUM }

    public enum ValueEvidence { PROPERTY_RECIPE_ESTIMATE }
}
