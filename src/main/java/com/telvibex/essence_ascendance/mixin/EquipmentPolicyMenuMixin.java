/*
 * Frames each container menu click between TwoHandedEquipmentService.begin and end for the
 * clicking player. end sits in finally, so a click that throws still keeps the pair balanced.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(AbstractContainerMenu.class)
abstract class EquipmentPolicyMenuMixin {
	/**
	 * The player comes from the click arguments, not the menu, so a shared container frames
	 * whoever clicked.
	 */
	@WrapMethod(method = "clicked")
	private void essenceAscendance$click(int slot, int button, ContainerInput type, Player player,
			Operation<Void> original) {
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(slot, button, type, player);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}
}
