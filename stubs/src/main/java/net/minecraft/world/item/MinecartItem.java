// Stand-in for Minecraft's net.minecraft.world.item.MinecartItem: an item kind the project tells apart by its class.
package net.minecraft.world.item;

public class MinecartItem extends Item {
    public MinecartItem(Properties properties) {
        super(properties);
    }
}
