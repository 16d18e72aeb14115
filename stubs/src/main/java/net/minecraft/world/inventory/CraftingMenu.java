// Stand-in for Minecraft's net.minecraft.world.inventory.CraftingMenu: a crafting table's menu, result slot 0 and a 3x3 grid in slots 1..9.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CraftingMenu extends AbstractContainerMenu {
    public CraftingMenu(int containerId, Inventory inventory) {
        super(null, containerId);
        for (int i = 0; i < 10; i++) addSlot(new Slot());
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
