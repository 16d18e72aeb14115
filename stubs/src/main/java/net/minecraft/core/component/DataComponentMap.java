// Stand-in for Minecraft's net.minecraft.core.component.DataComponentMap: a set of components (named by a mixin of ItemStack).
package net.minecraft.core.component;

public interface DataComponentMap {
}
