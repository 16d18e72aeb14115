// Stand-in for Minecraft's net.minecraft.world.item.FireworkRocketItem: an item kind the project tells apart by its class.
package net.minecraft.world.item;

public class FireworkRocketItem extends Item {
    public FireworkRocketItem(Properties properties) {
        super(properties);
    }
}
