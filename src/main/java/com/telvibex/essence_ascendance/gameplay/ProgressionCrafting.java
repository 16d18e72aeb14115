/*
 * Gives progression credit for taking a crafted result out of a crafting table or player inventory
 * grid. before() runs before the take and copies the grid inputs and result, returning null when
 * no credit applies. completed() then compares that snapshot with the grid after the take and
 * publishes a Crafted outcome only when some input was consumed.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.attunement.AttunementWorkstations;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Extracts server-side progression facts from taking a result out of a
 * crafting table or player inventory grid. Other containers receive no credit.
 */
public final class ProgressionCrafting {
    private ProgressionCrafting() {}

    public record Receipt(String action, List<ItemStack> inputs, ItemStack result) {}

    /** Snapshots the grid inputs and result before the take mutates the grid. */
    public static Receipt before(AbstractContainerMenu menu, int slot, ServerPlayer player) {
        // A crafting table has nine input slots and the inventory grid has four; any other menu
        // gets size 0 and no receipt.
        int size = menu instanceof CraftingMenu ? 9 : menu instanceof InventoryMenu ? 4 : 0;
        // Only the result slot counts, and only for an eligible player taking it from the menu
        // they have open, while that menu is still valid and the result can be picked up.
        if (size == 0 || slot != 0 || !AttunementGameplay.eligible(player)
                || menu != player.containerMenu || !menu.stillValid(player)
                || !menu.getSlot(0).mayPickup(player)) return null;
        ItemStack result = menu.getSlot(0).getItem();
        if (result.isEmpty()) return null;
        List<ItemStack> inputs = new ArrayList<>();
        // Input slots 1..size are copied so the take cannot change the snapshot used for
        // comparison.
        for (int i = 1; i <= size; i++) inputs.add(menu.getSlot(i).getItem().copy());
        return new Receipt(AttunementGameplay.action("crafting"), List.copyOf(inputs), result.copy());
    }

    /** Publishes a crafted outcome when any grid input was consumed. */
    public static void completed(AbstractContainerMenu menu, ServerPlayer player, Receipt receipt) {
        if (receipt == null || !AttunementGameplay.eligible(player)) return;
        boolean consumed = false;
        for (int i = 0; i < receipt.inputs().size(); i++) {
            // Each snapshot input is compared with the same slot after the take; one slot with a
            // positive consumed amount is enough.
            consumed |= AttunementWorkstations.consumed(receipt.inputs().get(i),
                    menu.getSlot(i + 1).getItem()) > 0;
        }
        if (!consumed) return;
        // Reports the snapshot's item id and count, stamped with the overworld game time.
        ProgressionOutcomes.publish(player.level().getServer(), new ProgressionOutcome.Crafted(
                receipt.action(), player.getUUID(), player.level().getServer().overworld().getGameTime(),
                BuiltInRegistries.ITEM.getKey(receipt.result().getItem()), receipt.result().getCount()));
    }
}
