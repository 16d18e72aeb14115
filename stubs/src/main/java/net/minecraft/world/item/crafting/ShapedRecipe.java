// Stand-in for Minecraft's net.minecraft.world.item.crafting.ShapedRecipe: a crafting recipe from its ingredients to one result.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public class ShapedRecipe implements CraftingRecipe {
    private final PlacementInfo placement;
    private final ItemStack result;

    /**
     * The ingredients here carry no grid shape, unlike the game's pattern with a width and height.
     */
    public ShapedRecipe(List<Ingredient> ingredients, ItemStack result) {
        this.placement = new PlacementInfo(List.copyOf(ingredients));
        this.result = result;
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
