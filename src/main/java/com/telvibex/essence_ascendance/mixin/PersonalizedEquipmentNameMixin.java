/*
 * Lets the client-side personalization replace an item stack's display name. Before vanilla
 * computes the hover name, the personalized name is looked up, and when one exists it is returned
 * instead.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.client.PersonalizedEquipmentClient;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class PersonalizedEquipmentNameMixin {
    @Inject(method = "getHoverName", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$personalizedName(CallbackInfoReturnable<Component> callback) {
        Component name = PersonalizedEquipmentClient.name((ItemStack) (Object) this);
        // A null result falls through to the vanilla name.
        if (name != null) callback.setReturnValue(name);
    }
}
