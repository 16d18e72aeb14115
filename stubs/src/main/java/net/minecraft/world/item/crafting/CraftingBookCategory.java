// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingBookCategory: the recipe book tab of a crafting recipe.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    MISC
}
