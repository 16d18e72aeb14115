/*
 * Frames LivingEntity.setItemSlot between TwoHandedEquipmentService.begin and end when the entity
 * is a player, so writes through equipment slots reach the service just as inventory writes do.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(LivingEntity.class)
abstract class EquipmentPolicyPlayerMixin {
	@WrapMethod(method = "setItemSlot(Lnet/minecraft/world/entity/EquipmentSlot;Lnet/minecraft/world/item/ItemStack;)V")
	private void essenceAscendance$equipment(EquipmentSlot slot, ItemStack stack,
			Operation<Void> original) {
		// The cast through Object lets the mixin test its target's real type; mobs and other
		// non-player entities skip the service entirely.
		if (!((Object) this instanceof Player player)) {
			original.call(slot, stack);
			return;
		}
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(slot, stack);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}
}
