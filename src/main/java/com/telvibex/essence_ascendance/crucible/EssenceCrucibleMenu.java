package com.telvibex.essence_ascendance.crucible;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of the essence crucible; it has no slots, so shift-moves do nothing.
 */
public class EssenceCrucibleMenu extends AbstractContainerMenu {
    public EssenceCrucibleMenu(int id, Inventory inventory) {
        super(EssenceCrucibleContent.ESSENCE_CRUCIBLE_MENU.get(), id);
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
