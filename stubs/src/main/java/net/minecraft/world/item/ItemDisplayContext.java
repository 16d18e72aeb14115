// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext: where an item is being displayed (hand, gui, ground, ...).
package net.minecraft.world.item;

public enum ItemDisplayContext {
}
