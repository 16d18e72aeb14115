// Stand-in for Minecraft's net.minecraft.world.item.BowItem: an item kind the project tells apart by its class.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
