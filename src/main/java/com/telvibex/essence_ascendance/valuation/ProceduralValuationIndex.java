/*
 * Indexes the processes of a production graph by the item each one outputs, so the valuation
 * engine can list the recipes that produce an item and report index counts. build turns each
 * process into one RecipeModel per allowed output item and counts a process as skipped when it
 * yields none. The production graph itself is kept so that the solver can use it. The output map
 * is identity-keyed and frozen in the constructor.
 */
package com.telvibex.essence_ascendance.valuation;

import com.telvibex.essence_ascendance.balance.economy.ProductionGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;

final class ProceduralValuationIndex {
    private final Map<Item, List<RecipeModel>> byOutput;
    private final Summary summary;
    private final ProductionGraph production;

    private ProceduralValuationIndex(
            Map<Item, List<RecipeModel>> output, Summary summary, ProductionGraph production) {
        this.byOutput = freeze(output);
        this.summary = summary;
        this.production = production;
    }

    /**
     * The recipe type is null when the process family is not a parseable, registered recipe type
     * id. The link counter counts every alternative of every ingredient once per model, so a
     * process with two outputs contributes its input links twice.
     */
    static ProceduralValuationIndex build(MinecraftServer server, GenerationDataSnapshot data) {
        Map<Item, List<RecipeModel>> output = new IdentityHashMap<>();
        ProductionGraph graph = data.production();
        int skipped = 0;
        int count = 0;
        int links = 0;
        for (ProductionGraph.Process process : graph.processes()) {
            Identifier id = Identifier.tryParse(process.family());
            RecipeType<?> type = id == null || !BuiltInRegistries.RECIPE_TYPE.containsKey(id)
                    ? null : BuiltInRegistries.RECIPE_TYPE.getValue(id);
            List<RecipeModel> models = productionModels(process, type);
            // A process is skipped either because an input alternative could not be resolved or
            // because none of its outputs is allowed.
            if (models.isEmpty()) {
                skipped++;
            }
            for (RecipeModel model : models) {
                output.computeIfAbsent(model.outputItem(), ignored -> new ArrayList<>()).add(model);
                count++;
                for (IngredientChoice ingredient : model.ingredients()) {
                    for (Item item : ingredient.alternatives()) {
                        links++;
                    }
                }
            }
        }
        return new ProceduralValuationIndex(output, new Summary(count, skipped, output.size(), links), graph);
    }

    ProductionGraph production() {
        return production;
    }

    /**
     * Returns an empty list for items that no indexed recipe produces.
     */
    List<RecipeModel> recipesProducing(Item item) {
        return byOutput.getOrDefault(item, List.of());
    }

    Summary summary() {
        return summary;
    }

    /**
     * The ingredient list is built once and shared by the models for every output of the process.
     */
    static List<RecipeModel> productionModels(
            ProductionGraph.Process process, RecipeType<?> type) {
        List<IngredientChoice> inputs = new ArrayList<>();
        for (ProductionGraph.Input input : process.inputs()) {
            List<Item> alternatives = input.alternatives().stream()
                    .map(Identifier::tryParse)
                    .filter(Objects::nonNull)
                    .filter(((Registry) BuiltInRegistries.ITEM)::containsKey)
                    .map(BuiltInRegistries.ITEM::getValue)
                    .filter(Objects::nonNull)
                    .filter(item -> item != Items.AIR
                            && ValuationGenerationInputs.itemAllowed(item))
                    .toList();
            // Any unresolvable or disallowed alternative invalidates the whole process.
            if (alternatives.size() != input.alternatives().size()) {
                return List.of();
            }
            inputs.add(new IngredientChoice(
                    alternatives,
                    input.count(),
                    input.consumed()));
        }
        List<RecipeModel> result = new ArrayList<>();
        // Unknown, air or disallowed outputs are dropped on their own without invalidating the
        // process; output counts above the int range are clamped.
        for (ProductionGraph.Output output : process.outputs()) {
            Identifier id = Identifier.tryParse(output.itemId());
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                continue;
            }
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (item == Items.AIR
                    || !ValuationGenerationInputs.itemAllowed(item)) {
                continue;
            }
            result.add(new RecipeModel(
                    Identifier.parse(process.id()),
                    type,
                    item,
                    (int) Math.min(Integer.MAX_VALUE, output.count()),
                    inputs,
                    process,
                    output.expectedCount()));
        }
        return List.copyOf(result);
    }

    /**
     * Copies each list into an immutable one and wraps an identity-keyed copy of the map, so
     * lookups compare Item instances by reference.
     */
    private static <T> Map<Item, List<T>> freeze(Map<Item, List<T>> values) {
        Map<Item, List<T>> copy = new IdentityHashMap<>();
        values.forEach((key, value) -> copy.put(key, List.copyOf(value)));
        return Collections.unmodifiableMap(copy);
    }

    record RecipeModel(
            Identifier id,
            RecipeType<?> type,
            Item outputItem,
            int outputCount,
            List<IngredientChoice> ingredients,
            ProductionGraph.Process production,
            double expectedOutputCount) {

        /**
         * Copies the ingredient list so that later changes to the caller's list do not reach the
         * model.
         */
        RecipeModel {
            ingredients = List.copyOf(ingredients);
        }
    }

    /**
     * Any one of the alternatives satisfies the ingredient; count and consumed are taken unchanged
     * from the graph input.
     */
    record IngredientChoice(List<Item> alternatives, double count, boolean consumed) {

        IngredientChoice {
            alternatives = List.copyOf(alternatives);
        }
    }

    record Summary(
            int recipeCount,
            int skippedRecipeCount,
            int outputItemCount,
            int ingredientLinkCount) {
    }
}
