/*
 * Wraps two ItemEntity methods so RodOutcomes can see item count changes. For merge, both
 * entities' counts are recorded before the merge and handed over with the entities afterwards. For
 * playerTouch, RodOutcomes.itemTouch acts before the vanilla pickup, and itemPickup then gets the
 * count recorded before either step.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.gameplay.RodOutcomes;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ItemEntity.class)
public abstract class RodItemTouchMixin {
	@WrapMethod(method = "merge(Lnet/minecraft/world/entity/item/ItemEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/item/ItemEntity;Lnet/minecraft/world/item/ItemStack;)V")
	private static void essenceAscendance$committedItemMerge(
			ItemEntity target,
			ItemStack targetStack,
			ItemEntity source,
			ItemStack sourceStack,
			Operation<Void> original
	) {
		// The counts come from each entity's current item, not from the stack arguments, and are
		// read before the original merge changes them.
		int targetBefore = target.getItem().getCount();
		int sourceBefore = source.getItem().getCount();
		original.call(target, targetStack, source, sourceStack);
		RodOutcomes.merged(target, source, targetBefore, sourceBefore);
	}

	@WrapMethod(method = "playerTouch")
	private void essenceAscendance$pulledItemRange(Player player, Operation<Void> original) {
		ItemEntity item = (ItemEntity) (Object) this;
		// The count is taken before itemTouch runs, so any change itemTouch makes is part of what
		// itemPickup compares against. For example, a stack of 16 picked up in full gives
		// itemPickup a before value of 16.
		int before = item.getItem().getCount();
		RodOutcomes.itemTouch(item, player);
		original.call(player);
		RodOutcomes.itemPickup(item, player, before);
	}
}
