/*
 * Exposes the infuser's two slots to Fabric item transfer with the same rule on every side.
 * Insertion is gated by the infuser's own acceptance test and lands only in slot 0. Extraction is
 * gated by automationExposed and comes only from slot 1.
 */
package com.telvibex.essence_ascendance.fabric;

import com.telvibex.essence_ascendance.infuser.EssenceInfuserBlockEntity;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.world.item.ItemStack;

/**
 * Item storage of the infuser for automation, the same on every side: stacks the machine accepts
 * go into the workpiece slot (0), and only the output slot (1) is extracted.
 */
final class EssenceInfuserFabricItemStorage extends SlotItemStorage {
    private final EssenceInfuserBlockEntity infuser;
    /**
     * These one-slot views are built once in the constructor, so insert and extract reuse the base
     * class's fill, drain and rollback logic on a single fixed slot.
     */
    private final SlotItemStorage workpiece, output;

    EssenceInfuserFabricItemStorage(EssenceInfuserBlockEntity infuser) {
        this.infuser = infuser;
        this.workpiece = slot(0);
        this.output = slot(1);
    }

    @Override
    protected int slots() {
        return EssenceInfuserBlockEntity.SLOTS;
    }

    @Override
    protected ItemStack get(int slot) {
        return infuser.getItem(slot);
    }

    @Override
    protected void set(int slot, ItemStack stack) {
        infuser.setItem(slot, stack);
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        // Acceptance is asked for one unit of the variant; a refused item returns 0 without
        // touching the slot.
        return infuser.canAcceptAutomatedStack(resource.toStack(1)) ? workpiece.insert(resource, maxAmount, transaction) : 0L;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        return infuser.automationExposed(false) ? output.extract(resource, maxAmount, transaction) : 0L;
    }

    /**
     * The view ignores its own index and always reads and writes the captured infuser slot, so its
     * single slot is always that one.
     */
    private SlotItemStorage slot(int slot) {
        return new SlotItemStorage() {
            @Override
            protected int slots() {
                return 1;
            }

            @Override
            protected ItemStack get(int ignored) {
                return infuser.getItem(slot);
            }

            @Override
            protected void set(int ignored, ItemStack stack) {
                infuser.setItem(slot, stack);
            }
        };
    }
}
