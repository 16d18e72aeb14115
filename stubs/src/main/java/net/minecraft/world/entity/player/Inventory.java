// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: a player's 36 slots (0-8 the hot bar), the selected slot and the off hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import java.util.function.Predicate;
import net.minecraft.world.level.storage.ValueInput;

public class Inventory implements Container {
    public static final int OFFHAND_SLOT = 40;
    public final Player player;
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    /** Puts the stack into matching stacks, then empty slots; what does not fit stays in the stack. */
    public boolean add(ItemStack stack) {
        // Slots 0 to 35 are tried in order, unlike Minecraft, which first tries to merge into the
        // selected slot and then the off hand.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
                ItemStack slot = items[i];
                if (pass == 0 && !slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                    int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                    slot.setCount(slot.getCount() + moved);
                    stack.setCount(stack.getCount() - moved);
                } else if (pass == 1 && slot.isEmpty()) {
                    items[i] = stack.copy();
                    stack.setCount(0);
                }
            }
        }
        return stack.isEmpty();
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * Always gives an empty stack and leaves the slot unchanged, unlike Minecraft, which splits up
     * to the amount off the slot.
     */
    public ItemStack removeItem(int slot, int amount) {
        return ItemStack.EMPTY;
    }

    public void removeItem(ItemStack stack) {
    }

    public boolean add(int slot, ItemStack stack) {
        return false;
    }

    public ItemStack setSelectedItem(ItemStack stack) {
        return ItemStack.EMPTY;
    }

    public void pickSlot(int slot) {
    }

    public int clearOrCountMatchingItems(Predicate<ItemStack> predicate, int count, Container container) {
        return 0;
    }

    public void load(ValueInput.TypedInputList<?> list) {
    }

    public void replaceWith(Inventory inventory) {
    }

    public void clearContent() {
    }

    public void dropAll() {
    }
}
