// Stand-in for Minecraft's net.minecraft.world.item.ArrowItem: an item kind the project tells apart by its class.
package net.minecraft.world.item;

public class ArrowItem extends Item {
    public ArrowItem(Properties properties) {
        super(properties);
    }
}
