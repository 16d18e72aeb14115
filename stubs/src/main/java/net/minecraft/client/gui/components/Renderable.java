// Stand-in for Minecraft's net.minecraft.client.gui.components.Renderable: something a screen draws.
package net.minecraft.client.gui.components;

public interface Renderable {
}
