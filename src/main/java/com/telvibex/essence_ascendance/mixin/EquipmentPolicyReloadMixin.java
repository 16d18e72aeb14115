/*
 * Tells TwoHandedEquipmentPolicy that its rules changed each time the reloadable server resources
 * update item components and static registry tags.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentPolicy;

import net.minecraft.server.ReloadableServerResources;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ReloadableServerResources.class)
abstract class EquipmentPolicyReloadMixin {
	/**
	 * At RETURN the new tags are already bound when rulesChanged runs.
	 */
	@Inject(method = "updateComponentsAndStaticRegistryTags()V", at = @At("RETURN"))
	private void essenceAscendance$tags(CallbackInfo callback) {
		TwoHandedEquipmentPolicy.rulesChanged();
	}
}
