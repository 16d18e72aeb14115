// Stand-in for Minecraft's net.minecraft.world.item.EnderpearlItem: an item kind the project tells apart by its class.
package net.minecraft.world.item;

public class EnderpearlItem extends Item {
    public EnderpearlItem(Properties properties) {
        super(properties);
    }
}
