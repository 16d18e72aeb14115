// Stand-in for Minecraft's net.minecraft.world.inventory.Slot: one place of a menu holding a stack.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private ItemStack item = ItemStack.EMPTY;

    public ItemStack getItem() {
        return item;
    }

    public void set(ItemStack stack) {
        item = stack;
    }

    public boolean mayPickup(Player player) {
        return true;
    }
}
