// Stand-in for Minecraft's net.minecraft.world.item.enchantment.ItemEnchantments: the enchantments on a stack.
package net.minecraft.world.item.enchantment;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments();

    public boolean isEmpty() {
        return true;
    }
}
