/*
 * Frames each wrapped mutation of the player inventory, from single slot writes and removals to
 * selection changes, bulk clears, loads and replacement, between TwoHandedEquipmentService.begin
 * and end for the inventory's owner. end always runs in finally, so a throwing mutation cannot
 * leave a begin unmatched. When an already framed packet or menu handler reaches these methods, a
 * second pair nests inside the first.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(Inventory.class)
abstract class EquipmentPolicyInventoryMixin {
	/**
	 * The owning player; every wrapper passes it to begin and end.
	 */
	@Shadow @Final public Player player;

	@WrapMethod(method = "setItem")
	private void essenceAscendance$mutation0(int slot, ItemStack stack, Operation<Void> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(slot, stack);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	/**
	 * The descriptor picks the slot-and-count overload; the ItemStack overload is wrapped
	 * separately below.
	 */
	@WrapMethod(method = "removeItem(II)Lnet/minecraft/world/item/ItemStack;")
	private ItemStack essenceAscendance$mutation1(int slot, int amount, Operation<ItemStack> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			return original.call(slot, amount);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	@WrapMethod(method = "removeItem(Lnet/minecraft/world/item/ItemStack;)V")
	private void essenceAscendance$mutation2(ItemStack stack, Operation<Void> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(stack);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	/**
	 * Wrapped like removeItem, since it also takes a stack out of a slot and returns it.
	 */
	@WrapMethod(method = "removeItemNoUpdate")
	private ItemStack essenceAscendance$mutation3(int slot, Operation<ItemStack> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			return original.call(slot);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	/**
	 * Only the slot-taking add is selected by this descriptor.
	 */
	@WrapMethod(method = "add(ILnet/minecraft/world/item/ItemStack;)Z")
	private boolean essenceAscendance$mutation4(int slot, ItemStack stack, Operation<Boolean> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			return original.call(slot, stack);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	/**
	 * Replaces the main-hand stack directly; the wrapper passes the returned stack back unchanged.
	 */
	@WrapMethod(method = "setSelectedItem")
	private ItemStack essenceAscendance$mutation5(ItemStack stack, Operation<ItemStack> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			return original.call(stack);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	/**
	 * Picking a slot can move a stack into the hotbar and change the selection in one call.
	 */
	@WrapMethod(method = "pickSlot")
	private void essenceAscendance$mutation6(int slot, Operation<Void> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(slot);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	/**
	 * Changing the selection changes the main-hand stack without any slot being written.
	 */
	@WrapMethod(method = "setSelectedSlot")
	private void essenceAscendance$mutation7(int direction, Operation<Void> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(direction);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	/**
	 * Takes a Container too, but only this inventory's player is framed.
	 */
	@WrapMethod(method = "clearOrCountMatchingItems")
	private int essenceAscendance$mutation8(Predicate<ItemStack> predicate, int count, Container container,
			Operation<Integer> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			return original.call(predicate, count, container);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	/**
	 * One pair frames the whole bulk load of saved slots.
	 */
	@WrapMethod(method = "load")
	private void essenceAscendance$mutation9(ValueInput.TypedInputList<?> list, Operation<Void> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(list);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	/**
	 * Only this inventory's player is framed, not the player of the source inventory.
	 */
	@WrapMethod(method = "replaceWith")
	private void essenceAscendance$mutation10(Inventory inventory, Operation<Void> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(inventory);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	/**
	 * Clearing every slot can empty both hands at once.
	 */
	@WrapMethod(method = "clearContent")
	private void essenceAscendance$mutation11(Operation<Void> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			original.call();
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	/**
	 * Dropping everything also empties both hands in one call.
	 */
	@WrapMethod(method = "dropAll")
	private void essenceAscendance$mutation12(Operation<Void> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			original.call();
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

}
