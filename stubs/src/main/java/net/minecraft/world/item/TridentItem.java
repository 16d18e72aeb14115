// Stand-in for Minecraft's net.minecraft.world.item.TridentItem: an item kind the project tells apart by its class.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
