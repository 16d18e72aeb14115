/*
 * Overrides the weapon a damage source reports. When the weapon action damage logic has a stack
 * for this source, getWeaponItem returns that stack; otherwise the vanilla lookup runs.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.equipment.WeaponActionDamage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DamageSource.class)
abstract class WeaponActionDamageSourceMixin {
    @Inject(method = "getWeaponItem", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$acceptedWeapon(CallbackInfoReturnable<ItemStack> cir) {
        var weapon = WeaponActionDamage.weapon((DamageSource) (Object) this);
        if (weapon != null) cir.setReturnValue(weapon);
    }
}
