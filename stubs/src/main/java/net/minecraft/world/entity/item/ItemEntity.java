// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: a dropped item stack lying in a level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, ItemStack item) {
        super(level);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    private static void merge(ItemEntity target, ItemStack targetStack, ItemEntity source, ItemStack sourceStack) {
    }

    /**
     * Does nothing here; in Minecraft a touching player picks the item up.
     */
    public void playerTouch(Player player) {
    }
}
