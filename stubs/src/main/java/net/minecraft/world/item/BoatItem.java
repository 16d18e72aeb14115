// Stand-in for Minecraft's net.minecraft.world.item.BoatItem: an item kind the project tells apart by its class.
package net.minecraft.world.item;

public class BoatItem extends Item {
    public BoatItem(Properties properties) {
        super(properties);
    }
}
