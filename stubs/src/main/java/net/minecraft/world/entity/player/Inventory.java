// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: a player's inventory.
package net.minecraft.world.entity.player;

public class Inventory {
}
