// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerInput: the kind of a click in a menu.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, QUICK_MOVE
}
