// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe: a recipe of a type; this host's recipes are static, with ingredients and one result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T> {
    RecipeType<? extends Recipe<T>> getType();

    PlacementInfo placementInfo();

    ItemStack getResultItem(HolderLookup.Provider registries);
}
