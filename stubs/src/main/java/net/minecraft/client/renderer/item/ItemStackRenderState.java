// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState: what an item stack draws in one frame.
package net.minecraft.client.renderer.item;

public class ItemStackRenderState {
}
