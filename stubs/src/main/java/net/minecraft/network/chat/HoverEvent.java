// Stand-in for Minecraft's net.minecraft.network.chat.HoverEvent: what a text shows when hovered.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
