/*
 * Wraps every container-menu click. For server players, ProgressionCrafting.before takes a receipt
 * from the menu and slot before the click runs, and completed checks the menu against that receipt
 * afterwards.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.gameplay.ProgressionCrafting;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

import org.spongepowered.asm.mixin.Mixin;

/** A server player's click on a crafting result is snapshotted before the take and credited after it. */
@Mixin(AbstractContainerMenu.class)
abstract class ProgressionCraftingMixin {
	@WrapMethod(method = "clicked")
	private void essenceAscendance$crafted(int slot, int button, ContainerInput type, Player player,
			Operation<Void> original) {
		AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
		// Only a ServerPlayer can get a receipt here, so a null receipt skips completed and the
		// later cast to ServerPlayer holds.
		ProgressionCrafting.Receipt receipt = player instanceof ServerPlayer server ? ProgressionCrafting.before(menu, slot, server) : null;
		original.call(slot, button, type, player);
		if (receipt != null) ProgressionCrafting.completed(menu, (ServerPlayer) player, receipt);
	}
}
