package com.telvibex.essence_ascendance.equipment;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The materials one crafted item is proven to be built from: the bill its loaded output recipes
 * share. Salvage may only give back materials of such a bill.
 */
public final class ConstructionMaterialResolver {
    private ConstructionMaterialResolver() {
    }

    /** A material and how much of it goes into one output item. */
    public record MaterialAmount(Item item, double amount) {
    }

    /**
     * The materials every recipe of the item consumes, each at the least amount per output any of
     * them uses. Empty, so no material is proven, when there is no recipe, a recipe gives another
     * item or reads opaque, a slot accepts more than one item (ambiguous consumption), the recipes
     * share no material, or the shared bill comes to less than two materials (too small to return
     * one and still lose one).
     */
    public static List<MaterialAmount> resolveRecipes(Item item, List<RecipeHolder<?>> recipes,
            HolderLookup.Provider registries) {
        Map<Item, Double> common = null;
        for (RecipeHolder<?> holder : recipes) {
            ItemStack output = RecipeEvidenceCompat.output(holder.value(), registries);
            if (output == null || output.isEmpty() || output.getItem() != item) return List.of();
            Map<Item, Double> bill = new IdentityHashMap<>();
            for (Ingredient ingredient : RecipeEvidenceCompat.ingredients(holder.value())) {
                if (RecipeEvidenceCompat.empty(ingredient)) continue;
                List<Holder<Item>> choices = ingredient.items().distinct().toList();
                if (choices.size() != 1) return List.of();
                bill.merge(choices.getFirst().value(), 1.0D / output.getCount(), Double::sum);
            }
            if (common == null) {
                common = new LinkedHashMap<>(bill);
            } else {
                common.keySet().retainAll(bill.keySet());
                common.replaceAll((material, amount) -> Math.min(amount, bill.get(material)));
            }
        }
        if (common == null || common.values().stream().mapToDouble(Double::doubleValue).sum() < 2.0D) return List.of();
        List<MaterialAmount> result = new ArrayList<>();
        common.forEach((material, amount) -> result.add(new MaterialAmount(material, amount)));
        return List.copyOf(result);
    }
}
