package com.telvibex.essence_ascendance.nexus;

import com.telvibex.essence_ascendance.network.ServerMenuAccess;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of the ascendance nexus; the server side knows its nexus, the client side has none. It has
 * no slots, so shift-moves do nothing.
 */
public class AscendanceNexusMenu extends AbstractContainerMenu {
    private final AscendanceNexusBlockEntity nexus;

    public AscendanceNexusMenu(int id, Inventory inventory) {
        this(id, inventory, null);
    }

    AscendanceNexusMenu(int id, Inventory inventory, AscendanceNexusBlockEntity nexus) {
        super(AscendanceNexusContent.ASCENDANCE_NEXUS_MENU.get(), id);
        this.nexus = nexus;
    }

    /** The nexus this menu was opened on, or null on the client. */
    public AscendanceNexusBlockEntity serverNexus() {
        return nexus;
    }

    @Override
    public boolean stillValid(Player player) {
        return nexus == null || ServerMenuAccess.canReach(player, nexus);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
