// Stand-in for Minecraft's net.minecraft.world.item.crafting.CampfireCookingRecipe: a cooking recipe of its own type.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class CampfireCookingRecipe extends AbstractCookingRecipe {
    public CampfireCookingRecipe(Ingredient input, ItemStack result, int cookingTime) {
        super(input, result, cookingTime);
    }

    @Override
    public RecipeType<CampfireCookingRecipe> getType() {
        return RecipeType.CAMPFIRE_COOKING;
    }
}
