/*
 * A crafting recipe that walks EssenceInfuserContent.carriers() pair by adjacent pair and returns
 * the first conversion that succeeds. A combine instance turns the smaller carrier into the larger
 * one, and a split instance turns the larger into the smaller.
 */
package com.telvibex.essence_ascendance.infuser;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Nine full carriers into one of the next carrier (combine), or one back into nine (split). */
public class EssentiumCarrierRecipe extends CustomRecipe {
    /**
     * Picks both the direction of conversion and the serializer.
     */
    private final boolean combine;

    public EssentiumCarrierRecipe(CraftingBookCategory category, boolean combine) {
        super(category);
        this.combine = combine;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Matching builds the result, so matches and assemble always agree.
        return !assemble(input).isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        List<Item> carriers = EssenceInfuserContent.carriers();
        // index + 1 < size keeps the pair in range; with fewer than two carriers nothing matches.
        for (int index = 0; index + 1 < carriers.size(); index++) {
            Item smaller = carriers.get(index), larger = carriers.get(index + 1);
            ItemStack result = combine ? EssentiumCarrierCrafting.convert(input, smaller, larger, true)
                    : EssentiumCarrierCrafting.convert(input, larger, smaller, false);
            if (!result.isEmpty()) return result;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public RecipeSerializer<EssentiumCarrierRecipe> getSerializer() {
        return (combine ? EssenceInfuserContent.ESSENTIUM_COMBINE : EssenceInfuserContent.ESSENTIUM_SPLIT).get();
    }
}
