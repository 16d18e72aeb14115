// Stand-in for Minecraft's net.minecraft.world.item.FishingRodItem: an item kind the project tells apart by its class.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }
}
