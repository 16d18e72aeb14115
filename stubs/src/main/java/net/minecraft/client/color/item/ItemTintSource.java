// Stand-in for Minecraft's net.minecraft.client.color.item.ItemTintSource: a tint an item model layer takes; here only its type.
package net.minecraft.client.color.item;

public interface ItemTintSource {
}
