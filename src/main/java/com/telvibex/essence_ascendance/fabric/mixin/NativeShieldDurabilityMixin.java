package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.telvibex.essence_ascendance.equipment.EquipmentShieldService;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Applies to the player class only; other living entities keep the vanilla shield check when their
 * shield takes damage.
 */
@Mixin(Player.class)
public abstract class NativeShieldDurabilityMixin {
    // Lets functional custom shields count as a shield when the player's shield takes durability damage
    @WrapOperation(method = "hurtCurrentlyUsedShield", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;is(Lnet/minecraft/world/item/Item;)Z"))
    private boolean essenceAscendance$nativeShieldDurability(ItemStack stack, Item item, Operation<Boolean> original) {
        // The vanilla result is kept first, so vanilla shields still match. A custom stack also
        // matches, but only where the compared item is SHIELD and
        // EquipmentShieldService.functional accepts the stack.
        return original.call(stack, item) || item == Items.SHIELD && EquipmentShieldService.functional(stack);
    }
}
