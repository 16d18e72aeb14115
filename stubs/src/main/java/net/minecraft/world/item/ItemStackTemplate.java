// Stand-in for Minecraft's net.minecraft.world.item.ItemStackTemplate: an item and count to make stacks from (an item's crafting remainder).
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public record ItemStackTemplate(Holder<Item> item, int count) {
    public ItemStack create() {
        return new ItemStack(item.value(), count);
    }
}
