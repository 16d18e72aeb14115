// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer: draws item models; the host draws nothing.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
