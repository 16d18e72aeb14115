// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener: a widget that takes input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
