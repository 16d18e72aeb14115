/*
 * Backs a slotless menu that shows either the team view or the machine access view for an
 * optionally bound machine, picking its registered menu type from the kind. It stores the
 * machine's binding revision when opened, so stillValid can close a team view once that binding
 * changes, while both kinds still require the player to reach the machine.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.crucible.EssenceCrucibleContent;
import com.telvibex.essence_ascendance.machine.BoundMachine;
import com.telvibex.essence_ascendance.network.ServerMenuAccess;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class TeamMenu extends AbstractContainerMenu {
    public enum Kind {
        TEAM,
        ACCESS
    }

    public final Kind kind;
    private final BoundMachine machine;
    private final long bindingRevision;
    /**
     * Holds the kind's ordinal, so 0 for TEAM and 1 for ACCESS.
     */
    public final int view;
    public int page;

    public TeamMenu(int id, Inventory inventory) {
        this(id, inventory, null);
    }

    public TeamMenu(int id, Inventory inventory, BoundMachine machine) {
        this(id, inventory, machine, Kind.TEAM);
    }

    public TeamMenu(
            int id,
            Inventory inventory,
            BoundMachine
                    machine,
            Kind kind) {
        super(kind == Kind.TEAM ? (MenuType) EssenceCrucibleContent.TEAM_MENU.get()
                : (MenuType) EssenceCrucibleContent.MACHINE_ACCESS_MENU.get(), id);
        this.kind = kind;
        view = kind.ordinal();
        this.machine = machine;
        // -1 marks no machine; it is never compared, since a null machine ends stillValid before
        // the revision check.
        bindingRevision = machine == null ? -1L : machine.machineBinding().revision();
    }

    public BoundMachine machine() {
        return machine;
    }

    @Override
    public boolean stillValid(Player player) {
        // With no machine the menu stays open; otherwise reach is required, plus an unchanged
        // revision for TEAM.
        return machine == null || ((kind == Kind.ACCESS
                || machine.machineBinding().revision() == bindingRevision)
                && ServerMenuAccess.canReach(player, (BlockEntity) machine));
    }

    /**
     * Left empty, so clicks on this menu change nothing.
     */
    @Override
    public void clicked(
            int slot,
            int button,
            ContainerInput type,
            Player player) {
    }

    /**
     * With no slots, shift-clicking moves nothing.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
