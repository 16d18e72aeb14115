// Stand-in for Minecraft's net.minecraft.world.item.crafting.PlacementInfo: the ingredients a recipe places.
package net.minecraft.world.item.crafting;

import java.util.List;

public record PlacementInfo(List<Ingredient> ingredients) {
}
