// Stand-in for Fabric API's net.fabricmc.fabric.api.transfer.v1.item.ItemVariant: an item kind without a count (blank for none).
package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemVariant(Item item) {
    public static ItemVariant of(ItemStack stack) {
        return new ItemVariant(stack.isEmpty() ? null : stack.getItem());
    }

    public boolean isBlank() {
        return item == null;
    }

    public boolean matches(ItemStack stack) {
        return isBlank() ? stack.isEmpty() : stack.is(item);
    }

    public ItemStack toStack(int count) {
        return isBlank() ? ItemStack.EMPTY : new ItemStack(item, count);
    }
}
