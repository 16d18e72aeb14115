// Stand-in for Minecraft's net.minecraft.world.item.enchantment.ItemEnchantments: the enchantments on a stack.
package net.minecraft.world.item.enchantment;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments();

    public boolean isEmpty() {
        return true;
    }

    /** The level of the enchantment on the stack; 0 when absent. */
    public int getLevel(Holder<Enchantment> enchantment) { return 0; }
}
