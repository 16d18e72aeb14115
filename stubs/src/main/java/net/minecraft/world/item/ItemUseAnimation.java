// Stand-in for Minecraft's net.minecraft.world.item.ItemUseAnimation: how an item in use is shown; only the kinds this project names.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE
}
