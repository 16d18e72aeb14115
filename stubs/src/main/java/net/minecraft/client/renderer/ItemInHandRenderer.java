// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer: draws the first-person hands; the host draws nothing.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
