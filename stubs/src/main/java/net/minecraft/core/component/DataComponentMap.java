// Stand-in for Minecraft's net.minecraft.core.component.DataComponentMap: a set of components (named by a mixin of ItemStack; an enchantment's effects).
package net.minecraft.core.component;

public interface DataComponentMap {
    DataComponentMap EMPTY = () -> true;

    boolean isEmpty();
}
