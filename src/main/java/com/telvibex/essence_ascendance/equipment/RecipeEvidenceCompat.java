package com.telvibex.essence_ascendance.equipment;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

/** Reads the static evidence a published recipe exposes: its result and its ingredient slots. */
public final class RecipeEvidenceCompat {
    private RecipeEvidenceCompat() {
    }

    public static ItemStack output(Recipe<?> recipe, HolderLookup.Provider registries) {
        return recipe.getResultItem(registries);
    }

    public static List<Ingredient> ingredients(Recipe<?> recipe) {
        return recipe.placementInfo().ingredients();
    }

    public static boolean empty(Ingredient ingredient) {
        return ingredient.isEmpty();
    }

    /** One stack of each item the slot accepts. */
    public static List<ItemStack> alternatives(Ingredient ingredient) {
        return ingredient.items().map(holder -> new ItemStack(holder.value())).toList();
    }
}
