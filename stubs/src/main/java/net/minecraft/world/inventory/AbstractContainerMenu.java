// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: an open menu of a registered type, with the stack carried on the cursor, its data slots and its screen's buttons.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    private final ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public void clicked(int slot, int button, ContainerInput input, Player player) {
    }

    public ItemStack getCarried() {
        return carried;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    private final List<Slot> slots = new ArrayList<>();

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<Integer> sentData = new ArrayList<>();
    private ContainerSynchronizer synchronizer;

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        sentData.add(null);
        return slot;
    }

    /** The client's copy takes a data slot's value the server sent. */
    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    /** Host: the server's menu sends its data slots to this synchronizer. */
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /** Sends each data slot whose value changed since it was last sent. */
    public void broadcastChanges() {
        for (int id = 0; synchronizer != null && id < dataSlots.size(); id++) {
            int value = dataSlots.get(id).get();
            if (sentData.get(id) != null && sentData.get(id) == value) continue;
            sentData.set(id, value);
            synchronizer.sendDataChange(this, id, value);
        }
    }

    /** A button of the menu's screen, pressed by the player; true when the menu acted on it. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }
}
