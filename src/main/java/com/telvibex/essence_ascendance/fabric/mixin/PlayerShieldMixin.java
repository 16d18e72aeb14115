/*
 * Routes player shield-disable cooldowns and shield durability damage through the shield service.
 * disableShield first copies the in-use stack into a per-player field. The wrapped cooldown call
 * then reads that copy to decide whether vanilla's cooldown runs or the service applies its own.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.telvibex.essence_ascendance.equipment.EquipmentShieldService;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerShieldMixin {
    /**
     * Copy of the stack that was in use when disableShield last began. It starts empty and is
     * overwritten on every call.
     */
    @Unique
    private ItemStack essenceAscendance$disabledShield = ItemStack.EMPTY;

    @Inject(method = "disableShield", at = @At("HEAD"))
    private void essenceAscendance$captureDisabledShield(CallbackInfo callback) {
        essenceAscendance$disabledShield = ((Player) (Object) this).getUseItem().copy();
    }

    @WrapOperation(
            method = "disableShield",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/item/ItemCooldowns;addCooldown(Lnet/minecraft/world/item/Item;I)V"
            )
    )
    private void essenceAscendance$guardReadiness(
            ItemCooldowns cooldowns,
            Item item,
            int duration,
            Operation<Void> original
    ) {
        Player self = (Player) (Object) this;
        boolean ascendanceShield =
                EquipmentShieldService.isShield(essenceAscendance$disabledShield);
        // Client side with a mod shield: no cooldown is added, neither vanilla's nor the
        // service's.
        if (self.level().isClientSide() && ascendanceShield) {
            return;
        }
        // On the server, a mod shield or the vanilla shield item goes to the service. Everything
        // else keeps the original call, including vanilla shields on the client.
        if (ascendanceShield || !self.level().isClientSide() && item == Items.SHIELD) {
            EquipmentShieldService.applyDisableCooldown(
                    self,
                    essenceAscendance$disabledShield,
                    cooldowns,
                    item,
                    duration
            );
        } else {
            original.call(cooldowns, item, duration);
        }
    }

    @WrapOperation(
            method = "hurtCurrentlyUsedShield",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/item/ItemStack;is(Lnet/minecraft/world/item/Item;)Z"
            )
    )
    private boolean essenceAscendance$nativeShieldDurability(
            ItemStack stack,
            Item item,
            Operation<Boolean> original
    ) {
        // Lets a stack the service deems functional pass the vanilla shield item check, so such
        // stacks follow vanilla's shield durability path.
        return original.call(stack, item)
                || item == Items.SHIELD && EquipmentShieldService.functional(stack);
    }
}
