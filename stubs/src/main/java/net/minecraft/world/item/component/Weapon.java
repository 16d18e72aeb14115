// Stand-in for Minecraft's net.minecraft.world.item.component.Weapon: an item's weapon use (only present or absent here).
package net.minecraft.world.item.component;

public record Weapon() {
}
