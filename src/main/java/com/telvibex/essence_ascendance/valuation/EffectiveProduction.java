/*
 * Turns each published recipe into one Process node of a ProductionGraph. For each recipe it
 * resolves a single static output, gathers the ingredient slots as Input choices, records crafting
 * remainders as returned outputs, and marks the process as complete or advisory. Caches that live
 * for one call (item id strings, remainder flags, and inputs keyed by their sorted alternative
 * ids) let every recipe that uses the same set of alternatives share one Input instance. A recipe
 * that throws is reported to the unsupported callback and skipped, so the remaining recipes are
 * still processed.
 */
package com.telvibex.essence_ascendance.valuation;

import com.telvibex.essence_ascendance.balance.economy.ProductionGraph;
import com.telvibex.essence_ascendance.balance.economy.ProductionGraph.Input;
import com.telvibex.essence_ascendance.balance.economy.ProductionGraph.Output;
import com.telvibex.essence_ascendance.balance.economy.ProductionGraph.Process;
import com.telvibex.essence_ascendance.balance.generated.BalancePerformance;
import com.telvibex.essence_ascendance.equipment.RecipeEvidenceCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.crafting.SmokingRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;

/**
 * Normalizes published recipe definitions into generation-local node records.
 */
public final class EffectiveProduction {
    /**
     * Holds only static entry points and is never instantiated.
     */
    private EffectiveProduction() {
    }

    /**
     * Collects from the snapshot's recipe list and sends each unsupported-recipe report to the
     * snapshot's own handler.
     */
    static ProductionGraph collect(GenerationDataSnapshot data, HolderLookup.Provider registries) {
        return collect(data.recipes(), registries, data::unsupportedRecipe);
    }

    /**
     * The unsupported callback gets "generic_recipe" as its first argument every time, and the
     * reason or exception class name as its second.
     */
    static ProductionGraph collect(
            List<RecipeHolder<?>> recipes, HolderLookup.Provider registries, BiConsumer<String, String> unsupported) {
        List<Process> processes = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        // Caches each Item's registry key string so that every item is looked up only once per
        // call.
        Map<Item, String> itemIds = new IdentityHashMap<>();
        Map<Item, Boolean> customRemainders = new IdentityHashMap<>();
        // The key is a sorted, immutable id list, so two slots with equal alternatives get the
        // same Input object back.
        Map<List<String>, Input> sharedInputs = new HashMap<>();
        // Counts recipes that threw, and limits how many of them are also written to warnings.
        int failed = 0;
        for (RecipeHolder<?> holder : recipes) {
            BalancePerformance.increment("production_recipes_inspected");
            try {
                Recipe<?> recipe = holder.value();
                ItemStack output = RecipeEvidenceCompat.output(recipe, registries);
                // The recipe is skipped before its ingredients are read if it has no single
                // resolvable output stack.
                if (output == null || output.isEmpty()) {
                    unsupported.accept("generic_recipe", "No unambiguous static output");
                    continue;
                }
                // Starts as true only for the listed built-in recipe classes. Each later check can
                // only clear it.
                boolean complete = nativeStatic(recipe);
                List<Input> inputs = new ArrayList<>();
                TreeMap<String, Double> returns = new TreeMap<>();
                for (Ingredient ingredient : staticIngredients(recipe, registries)) {
                    // Blank ingredient slots are ignored and do not count against completeness.
                    if (RecipeEvidenceCompat.empty(ingredient)) {
                        continue;
                    }
                    List<ItemStack> choices = RecipeEvidenceCompat.alternatives(ingredient);
                    // An ingredient that lists no items clears completeness and adds no input.
                    if (choices.isEmpty()) {
                        complete = false;
                        continue;
                    }
                    complete &= simpleIngredient(ingredient);
                    // Sorted sets make the key independent of order. For example, alternatives b
                    // then a produce the same key [a, b] as a then b.
                    TreeSet<String> alternatives = new TreeSet<>();
                    TreeSet<String> remainders = new TreeSet<>();
                    for (ItemStack alternative : choices) {
                        if (alternative.isEmpty()) {
                            continue;
                        }
                        alternatives.add(itemId(itemIds, alternative.getItem()));
                        // Only crafting recipes have a remainder. Every other alternative records
                        // the empty string.
                        Item returned = recipe instanceof CraftingRecipe
                                        && alternative.getItem().getCraftingRemainder() != null
                                ? alternative.getItem()
                                        .getCraftingRemainder()
                                        .item()
                                        .value()
                                : null;
                        // The empty string marks an alternative that returns nothing. A slot whose
                        // alternatives mix returning and non-returning items therefore ends with
                        // two remainder entries.
                        remainders.add(returned == null ? "" : itemId(itemIds, returned));
                        if (recipe instanceof CraftingRecipe) {
                            // The remainder flag is computed once per Item and then reused from
                            // customRemainders.
                            complete &= !customRemainders.computeIfAbsent(
                                    alternative.getItem(), EffectiveProduction::customRemainder);
                        }
                    }
                    // Reached when every listed choice was an empty stack.
                    if (alternatives.isEmpty()) {
                        complete = false;
                        continue;
                    }
                    List<String> identities = List.copyOf(alternatives);
                    Input shared =
                            sharedInputs.get(identities);
                    if (shared == null) {
                        shared = new Input(identities, 1D, true);
                        sharedInputs.put(shared.alternatives(), shared);
                    }
                    inputs.add(shared);
                    // One shared non-empty remainder is returned once per slot. For example, two
                    // slots that each return the same item give returns[id] = 2. Alternatives that
                    // disagree clear completeness and return nothing.
                    if (remainders.size() == 1 && !remainders.first().isEmpty()) {
                        returns.merge(remainders.first(), 1D, Double::sum);
                    } else if (remainders.size() > 1) {
                        complete = false;
                    }
                }
                // Recipes with no consumed item input are reported and produce no node.
                if (inputs.isEmpty()) {
                    unsupported.accept("generic_recipe", "No static consumed item inputs");
                    continue;
                }
                List<Output> outputs = new ArrayList<>();
                // The main output keeps its stack count. The remainders follow it in sorted id
                // order because returns is a TreeMap.
                outputs.add(new Output(itemId(itemIds, output.getItem()), output.getCount(), 1D, false));
                returns.forEach((id, amount) -> outputs.add(new Output(id, amount, 1D, true)));
                // Only cooking recipes have a duration, which is their cooking time. All other
                // recipes use 0 and record duration_known as false.
                double ticks = recipe instanceof AbstractCookingRecipe cooking ? cooking.cookingTime() : 0D;
                Map<String, String> metadata = new TreeMap<>();
                metadata.put("adapter", "shared_recipe_interfaces");
                metadata.put("conservation_complete", Boolean.toString(complete));
                metadata.put("acquisition_complete", "false");
                metadata.put("duration_known", Boolean.toString(recipe instanceof AbstractCookingRecipe));
                metadata.put("value_evidence", complete ? "static_material_recipe" : "advisory_recipe_estimate");
                metadata.put("source_access", "not_inferred");
                processes.add(new Process(
                        holder.id().identifier().toString(),
                        BuiltInRegistries.RECIPE_TYPE
                                .getKey(recipe.getType())
                                .toString(),
                        inputs,
                        outputs,
                        ticks,
                        0D,
                        "shared_recipe_interfaces",
                        complete ? 0.90D : 0.40D,
                        metadata));
            } catch (RuntimeException | LinkageError failure) {
                // LinkageError is caught too, so a recipe whose classes fail to load is reported
                // by error type instead of ending the loop.
                unsupported.accept("generic_recipe", failure.getClass().getSimpleName());
                // Because the counter is post-incremented, the first eight failures (counter
                // values 0 to 7) get a warning. Later failures reach only the callback.
                if (failed++ < 8) {
                    warnings.add("Recipe " + holder.id() + " could not expose a static estimate: "
                            + failure.getClass().getSimpleName());
                }
            }
        }
        // This note is added on every call, even when the recipe list is empty.
        warnings.add(
                "Only complete static material recipes constrain payouts. Other published recipe views are estimates; custom operations, source access, fuel and throughput are not inferred.");
        // Records the node count, the number of distinct items and the number of distinct input
        // choices seen in this call.
        BalancePerformance.count("normalized_production_nodes", processes.size());
        BalancePerformance.count("normalized_production_item_identities", itemIds.size());
        BalancePerformance.count("normalized_production_input_choices", sharedInputs.size());
        return new ProductionGraph(processes, warnings);
    }

    private static String itemId(Map<Item, String> identities, Item item) {
        return identities.computeIfAbsent(item, value -> BuiltInRegistries.ITEM.getKey(value).toString());
    }

    /**
     * The check uses exact class equality, so subclasses of these recipe types do not count as
     * native.
     */
    private static boolean nativeStatic(Recipe<?> recipe) {
        Class<? extends Recipe> type = recipe.getClass();
        return type == ShapedRecipe.class
                || type == ShapelessRecipe.class
                || type == SmeltingRecipe.class
                || type == BlastingRecipe.class
                || type == SmokingRecipe.class
                || type == CampfireCookingRecipe.class
                || type == StonecutterRecipe.class
                || type == SmithingTransformRecipe.class;
    }

    /**
     * Ingredient slots come only from RecipeEvidenceCompat.ingredients.
     */
    private static List<Ingredient> staticIngredients(Recipe<?> recipe, HolderLookup.Provider registries) {
        return RecipeEvidenceCompat.ingredients(recipe);
    }

    private static boolean customRemainder(Item item) {
        return false;
    }

    /**
     * Uses reflection because the ingredient API may differ. If getCustomIngredient exists and
     * returns null, only a plain Ingredient counts as simple. A custom ingredient is simple if
     * isSimple returns true, or, when isSimple is absent, if requiresTesting returns false. Any
     * other reflective failure returns false.
     */
    private static boolean simpleIngredient(Ingredient ingredient) {
        try {
            Object custom = ingredient.getClass().getMethod("getCustomIngredient").invoke(ingredient);
            if (custom == null) {
                return ingredient.getClass() == Ingredient.class;
            }
            try {
                return Boolean.TRUE.equals(
                        ingredient.getClass().getMethod("isSimple").invoke(ingredient));
            } catch (NoSuchMethodException absent) {
                return Boolean.FALSE.equals(ingredient
                        .getClass()
                        .getMethod("requiresTesting")
                        .invoke(ingredient));
            }
        } catch (NoSuchMethodException absent) {
            // If getCustomIngredient does not exist, only the exact Ingredient class counts as
            // simple.
            return ingredient.getClass() == Ingredient.class;
        } catch (ReflectiveOperationException failure) {
            return false;
        }
    }
}
