/*
 * Rewrites the resource that method_61075 passes to method_4726, so a model request for any
 * registered latent ore alias loads the shared item/adaptive_latent_ore model, while every other
 * resource passes through unchanged.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.ore.LatentOreItems;

import net.minecraft.class_1088;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_1088.class)
abstract class LatentOreModelBakeryMixin {
	// Redirects item models of registered latent ore aliases to the shared adaptive model
	@ModifyArg(
			method = "method_61075",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1088;method_4726(Lnet/minecraft/class_2960;)Lnet/minecraft/class_1100;"),
			index = 0,
			require = 1
	)
	private class_2960 essence$aliasModel(class_2960 modelResource) {
		// Resources outside the essence_ascendance namespace, or not under item/, return
		// untouched.
		if (!modelResource.method_12836().equals("essence_ascendance") || !modelResource.method_12832().startsWith("item/")) {
			return modelResource;
		}
		// Strips the item/ prefix, so item/latent_x gives latent_x, the form looked up among
		// registered aliases.
		String path = modelResource.method_12832().substring("item/".length());
		class_2960 itemId = modelResource.method_45136(path);
		return LatentOreItems.isRegisteredAlias(itemId)
				? class_2960.method_60655("essence_ascendance", "item/adaptive_latent_ore")
				: modelResource;
	}
}
