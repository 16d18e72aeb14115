// Stand-in for Minecraft's net.minecraft.world.item.ItemUseAnimation: how an item in use is shown; only the kinds this project and the host's shield and bow name.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE, BLOCK, BOW
}
