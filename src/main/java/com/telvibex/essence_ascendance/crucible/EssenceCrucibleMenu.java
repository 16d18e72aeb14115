package com.telvibex.essence_ascendance.crucible;

import com.telvibex.essence_ascendance.machine.MachineAction;
import com.telvibex.essence_ascendance.network.ServerMenuAccess;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of the essence crucible; it has no slots, so shift-moves do nothing.
 */
public class EssenceCrucibleMenu extends AbstractContainerMenu {
    /** The crucible on the server; null in the client's copy of the menu. */
    private final EssenceCrucibleBlockEntity crucible;

    public EssenceCrucibleMenu(int id, Inventory inventory) {
        this(id, inventory, null);
    }

    public EssenceCrucibleMenu(int id, Inventory inventory, EssenceCrucibleBlockEntity crucible) {
        super(EssenceCrucibleContent.ESSENCE_CRUCIBLE_MENU.get(), id);
        this.crucible = crucible;
    }

    public EssenceCrucibleBlockEntity serverCrucible() {
        return crucible;
    }

    /** Starts (claims) or stops the player's channel from this menu's crucible. */
    public boolean channel(ServerPlayer player, boolean active) {
        if (crucible == null) return false;
        if (active) return EssenceCrucibleChannelService.claim(player, crucible);
        EssenceCrucibleChannelService.stop(crucible, player.getUUID());
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return crucible == null || ServerMenuAccess.canReach(player, crucible) && crucible.authorize(player, MachineAction.USE);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
