// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager: the server's loaded recipes.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.List;

public class RecipeManager {
    private List<RecipeHolder<?>> recipes = List.of();

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes;
    }

    /** The host's recipe loading: the manager now holds exactly these recipes. */
    public void replaceRecipes(Collection<RecipeHolder<?>> loaded) {
        recipes = List.copyOf(loaded);
    }
}
