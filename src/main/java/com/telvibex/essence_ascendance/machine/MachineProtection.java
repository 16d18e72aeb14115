/*
 * Supports picking up bound machines as items and checking whether a player may break one.
 * takePickup snapshots the block entity's saved data into a new item of the same block, with
 * processing switched off and binding and owner keys removed. Only after the binding grants the
 * pickup does it empty the machine's own inventory.
 */
package com.telvibex.essence_ascendance.machine;

import com.telvibex.essence_ascendance.infuser.EssenceInfuserBlockEntity;
import com.telvibex.essence_ascendance.network.ServerMenuAccess;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Utility helpers for bound machines: break checks and item pickup. */
public final class MachineProtection {
    private MachineProtection() {
    }

    public static void init() {
    }

    /**
     * The machine must also be a BlockEntity, or the cast throws ClassCastException; the reach
     * check itself is left to ServerMenuAccess.
     */
    public static boolean canBreak(BoundMachine machine, Player player) {
        return ServerMenuAccess.canReach(player, (BlockEntity) machine);
    }

    public static ItemStack takePickup(BlockEntity blockEntity) {
        // Non-machines, unplaced entities and client-side calls get an empty stack, so pickup is
        // only decided on the server with a live level.
        if (!(blockEntity instanceof BoundMachine machine) || blockEntity.getLevel() == null || blockEntity.getLevel().isClientSide()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(blockEntity.getBlockState().getBlock());
        // The snapshot must be taken before the contents are cleared below, so the returned stack
        // carries the inventory as it stood.
        CompoundTag data = blockEntity.saveWithoutMetadata(blockEntity.getLevel().registryAccess());
        data.putBoolean("processing_enabled", false);
        data.remove("machine_binding");
        data.remove("machine_link");
        data.remove("owner");
        data.remove("owner_name");
        stack.set(DataComponents.BLOCK_ENTITY_DATA, TypedEntityData.of(blockEntity.getType(), data));
        // If the binding refuses the claim, the built stack is discarded and the machine is left
        // untouched.
        if (!machine.machineBinding().claimPickup()) {
            return ItemStack.EMPTY;
        }
        if (blockEntity instanceof EssenceInfuserBlockEntity infuser) {
            infuser.releasePickupContents();
        } else if (blockEntity instanceof Container container) {
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                container.removeItemNoUpdate(slot);
            }
        }
        return stack;
    }
}
