// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: the player's own menu, result slot 0 and a 2x2 grid in slots 1..4.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() {
        super(null, 0);
        for (int i = 0; i < 5; i++) addSlot(new Slot());
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
