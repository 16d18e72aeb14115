package com.telvibex.essence_ascendance.pylon;

import com.telvibex.essence_ascendance.network.ServerMenuAccess;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of the essence pylon; the server side knows its pylon, the client side has none. It has no
 * slots, so shift-moves do nothing.
 */
public class EssencePylonMenu extends AbstractContainerMenu {
    private final EssencePylonBlockEntity pylon;

    public EssencePylonMenu(int id, Inventory inventory) {
        this(id, inventory, null);
    }

    EssencePylonMenu(int id, Inventory inventory, EssencePylonBlockEntity pylon) {
        super(EssencePylonContent.ESSENCE_PYLON_MENU.get(), id);
        this.pylon = pylon;
    }

    /** The pylon this menu was opened on, or null on the client. */
    public EssencePylonBlockEntity serverPylon() {
        return pylon;
    }

    @Override
    public boolean stillValid(Player player) {
        return pylon == null || ServerMenuAccess.canReach(player, pylon);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
