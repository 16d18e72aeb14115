// Stand-in for Minecraft's net.minecraft.world.item.CrossbowItem: an item kind the project tells apart by its class.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
