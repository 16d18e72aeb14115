package com.telvibex.essence_ascendance.infuser;

import com.telvibex.essence_ascendance.network.InfuserSoulbindNetworkService;
import com.telvibex.essence_ascendance.network.ServerMenuAccess;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of the essence infuser: slot 0 the workpiece, slot 1 the output. On the server it acts on
 * its infuser; on the client it has none and keeps the status the server sends.
 */
public class EssenceInfuserMenu extends AbstractContainerMenu {
    private final EssenceInfuserBlockEntity infuser;
    private final DataSlot status;

    public EssenceInfuserMenu(int id, Inventory inventory) {
        this(id, inventory, null);
    }

    public EssenceInfuserMenu(int id, Inventory inventory, EssenceInfuserBlockEntity infuser) {
        super(EssenceInfuserContent.ESSENCE_INFUSER_MENU.get(), id);
        this.infuser = infuser;
        this.status = addDataSlot(infuser == null ? DataSlot.standalone() : new DataSlot() {
            @Override
            public int get() {
                return infuser.statusCode();
            }

            @Override
            public void set(int value) {
            }
        });
    }

    /** The infuser's status ordinal (InfuserStatusPresentation); on the client, as the server last sent it. */
    public int status() {
        return status.get();
    }

    /** Button 1 starts the infuser and button 0 stops it, as the machine command does, for a player who may configure it. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (infuser == null || id < 0 || id > 1 || !(player instanceof ServerPlayer server) || !infuser.canPlayerConfigure(server)) return false;
        infuser.setProcessingEnabled(server, id == 1);
        return true;
    }

    /** The infuser this menu acts on, on the server; null on the client. */
    public EssenceInfuserBlockEntity serverInfuser() {
        return infuser;
    }

    /** Asks the player to confirm that the result will be soulbound to them. */
    void promptSoulbind(ServerPlayer player, UUID receipt) {
        InfuserSoulbindNetworkService.prompt(player, containerId, receipt);
    }

    /** The player's confirmation of a soulbinding start, checked against the infuser's receipt. */
    public boolean confirmSoulbind(ServerPlayer player, UUID receipt) {
        return infuser != null && stillValid(player) && infuser.confirmSoulbind(player, receipt);
    }

    @Override
    public boolean stillValid(Player player) {
        return infuser == null || ServerMenuAccess.canReach(player, infuser);
    }

    /** Moves the workpiece or the output into the player's inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (infuser == null || index < 0 || index >= EssenceInfuserBlockEntity.SLOTS || infuser.getItem(index).isEmpty()) return ItemStack.EMPTY;
        ItemStack rest = infuser.getItem(index).copy();
        player.getInventory().add(rest);
        ItemStack moved = infuser.getItem(index).copyWithCount(infuser.getItem(index).getCount() - rest.getCount());
        infuser.setItem(index, rest.isEmpty() ? ItemStack.EMPTY : rest);
        return moved;
    }
}
