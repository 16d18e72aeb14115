// Stand-in for Minecraft's net.minecraft.world.item.crafting.StonecutterRecipe: a recipe of its own type from its ingredients to one result.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public class StonecutterRecipe implements Recipe<Object> {
    private final PlacementInfo placement;
    private final ItemStack result;

    /**
     * This takes a list here, while the game's stonecutter recipe has a single input ingredient.
     */
    public StonecutterRecipe(List<Ingredient> ingredients, ItemStack result) {
        this.placement = new PlacementInfo(List.copyOf(ingredients));
        this.result = result;
    }

    @Override
    public RecipeType<StonecutterRecipe> getType() {
        return RecipeType.STONECUTTING;
    }

    @Override
    public PlacementInfo placementInfo() {
        return placement;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result.copy();
    }
}
