package com.telvibex.essence_ascendance.infuser;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of the essence infuser; it has no slots, so shift-moves do nothing.
 */
public class EssenceInfuserMenu extends AbstractContainerMenu {
    public EssenceInfuserMenu(int id, Inventory inventory) {
        super(EssenceInfuserContent.ESSENCE_INFUSER_MENU.get(), id);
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
