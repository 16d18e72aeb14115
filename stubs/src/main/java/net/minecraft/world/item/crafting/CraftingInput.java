// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingInput: the stacks of a crafting grid.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class CraftingInput {
    private final List<ItemStack> items;

    private CraftingInput(List<ItemStack> items) {
        this.items = List.copyOf(items);
    }

    /**
     * Width and height are dropped here, while the game's CraftingInput keeps both.
     */
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return new CraftingInput(items);
    }

    public int size() {
        return items.size();
    }

    public ItemStack getItem(int index) {
        return items.get(index);
    }
}
