// Stand-in for Minecraft's net.minecraft.world.item.crafting.AbstractCookingRecipe: one ingredient cooked into a result over a time.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game's cooking recipes, keeps no experience, group or category.
 */
public abstract class AbstractCookingRecipe implements Recipe<Object> {
    private final Ingredient input;
    private final ItemStack result;
    private final int cookingTime;

    protected AbstractCookingRecipe(Ingredient input, ItemStack result, int cookingTime) {
        this.input = input;
        this.result = result;
        this.cookingTime = cookingTime;
    }

    public int cookingTime() {
        return cookingTime;
    }

    @Override
    public PlacementInfo placementInfo() {
        return new PlacementInfo(List.of(input));
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result.copy();
    }
}
