// Stand-in for Minecraft's net.minecraft.world.item.ShearsItem: an item kind the project tells apart by its class.
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }
}
