// Stand-in for Minecraft's net.minecraft.world.item.crafting.BlastingRecipe: a cooking recipe of its own type.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class BlastingRecipe extends AbstractCookingRecipe {
    public BlastingRecipe(Ingredient input, ItemStack result, int cookingTime) {
        super(input, result, cookingTime);
    }

    @Override
    public RecipeType<BlastingRecipe> getType() {
        return RecipeType.BLASTING;
    }
}
