/*
 * Implements Fabric item transfer over numbered slots that subclasses supply as a count, a read
 * and a write. Insert and extract walk the slots in index order. Every write goes through change,
 * which remembers the stack it replaced so that an abort of that transaction, or of any outer one,
 * puts it back.
 */
package com.telvibex.essence_ascendance.fabric;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.world.item.ItemStack;

/**
 * Fabric item storage over a block entity's item slots. Every change is undone when its
 * transaction aborts.
 */
abstract class SlotItemStorage implements Storage<ItemVariant> {
    protected abstract int slots();

    protected abstract ItemStack get(int slot);

    protected abstract void set(int slot, ItemStack stack);

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        long inserted = 0;
        for (int slot = 0; slot < slots() && inserted < maxAmount && !resource.isBlank(); slot++) {
            ItemStack current = get(slot);
            if (!current.isEmpty() && !resource.matches(current)) {
                continue;
            }
            int limit = resource.toStack(1).getMaxStackSize();
            // Empty or matching slots fill up to the variant's max stack size, and a blank variant
            // inserts nothing. For example, asking for 40 of an item that stacks to 64, with 50
            // already in slot 0, adds 14 there and 26 to an empty slot 1.
            int add = (int) Math.min(maxAmount - inserted, limit - current.getCount());
            if (add > 0) {
                change(slot, resource.toStack(current.getCount() + add), transaction);
                inserted += add;
            }
        }
        return inserted;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        long extracted = 0;
        for (int slot = 0; slot < slots() && extracted < maxAmount; slot++) {
            ItemStack current = get(slot);
            if (current.isEmpty() || !resource.matches(current)) {
                continue;
            }
            int take = (int) Math.min(maxAmount - extracted, current.getCount());
            change(slot, current.copyWithCount(current.getCount() - take), transaction);
            extracted += take;
        }
        return extracted;
    }

    private void change(int slot, ItemStack stack, TransactionContext transaction) {
        ItemStack before = get(slot);
        set(slot, stack.getCount() > 0 ? stack : ItemStack.EMPTY);
        restoreOnAbort(slot, before, transaction);
    }

    private void restoreOnAbort(int slot, ItemStack before, TransactionContext transaction) {
        transaction.addCloseCallback((tx, result) -> {
            if (result.wasAborted()) {
                set(slot, before);
            } else if (tx.nestingDepth() > 0) {
                // A committed nested transaction hands the undo to its parent, so a later abort
                // higher up still restores the slot; a committed outermost transaction keeps the
                // change.
                restoreOnAbort(slot, before, tx.getOpenTransaction(tx.nestingDepth() - 1));
            }
        });
    }
}
