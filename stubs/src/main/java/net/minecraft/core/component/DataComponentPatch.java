// Stand-in for Minecraft's net.minecraft.core.component.DataComponentPatch: changes to a stack's components (named by a mixin of ItemStack).
package net.minecraft.core.component;

public final class DataComponentPatch {
}
