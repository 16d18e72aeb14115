// Stand-in for Minecraft's net.minecraft.world.item.component.Tool: how an item mines blocks (only present or absent here).
package net.minecraft.world.item.component;

public record Tool() {
}
