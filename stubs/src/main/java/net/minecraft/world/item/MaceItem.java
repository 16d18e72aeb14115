// Stand-in for Minecraft's net.minecraft.world.item.MaceItem: an item kind the project tells apart by its class.
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
