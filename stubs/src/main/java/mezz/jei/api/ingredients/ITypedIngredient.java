// Stand-in for mezz.jei.api.ingredients.ITypedIngredient: an ingredient in JEI's list; item ingredients have a stack.
package mezz.jei.api.ingredients;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public interface ITypedIngredient<T> {
    Optional<ItemStack> getItemStack();
}
