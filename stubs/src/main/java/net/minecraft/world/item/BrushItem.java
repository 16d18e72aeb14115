// Stand-in for Minecraft's net.minecraft.world.item.BrushItem: an item kind the project tells apart by its class.
package net.minecraft.world.item;

public class BrushItem extends Item {
    public BrushItem(Properties properties) {
        super(properties);
    }
}
