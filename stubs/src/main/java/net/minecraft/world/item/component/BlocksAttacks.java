// Stand-in for Minecraft's net.minecraft.world.item.component.BlocksAttacks: an item that blocks attacks (only present or absent here).
package net.minecraft.world.item.component;

public record BlocksAttacks() {
}
