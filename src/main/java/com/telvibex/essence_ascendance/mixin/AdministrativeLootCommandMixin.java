/*
 * Puts the loot command's entity-side writes inside scopes from
 * AdministrativeEquipmentMutation.begin. Slot replacement on an entity is wrapped as a whole for
 * that one target. Giving loot to players is wrapped at each Inventory.add call, so every scope
 * spans one stack added to one player's inventory.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.telvibex.essence_ascendance.gameplay.AdministrativeEquipmentMutation;

import java.util.List;

import net.minecraft.server.commands.LootCommand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LootCommand.class)
abstract class AdministrativeLootCommandMixin
{
    /**
     * setSlots handles a single entity, so that entity is wrapped in a one-element list to match
     * begin's collection argument.
     */
    @WrapMethod(method = "setSlots")
    private static void essenceAscendance$replace(final Entity target, final List<ItemStack> slots, final int first, final int count, final List<ItemStack> messages, final Operation<Void> original)
    {
        try (var scope = AdministrativeEquipmentMutation.begin(List.of(target)))
        {
            original.call(target, slots, first, count, messages);
        }
    }

    /**
     * require and expect of 1 make Mixin fail to apply unless playerGive holds exactly one
     * Inventory.add call to wrap.
     */
    @WrapOperation(method = "playerGive", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Inventory;add(Lnet/minecraft/world/item/ItemStack;)Z"), require = 1, expect = 1)
    private static boolean essenceAscendance$give(final Inventory inventory, final ItemStack stack, final Operation<Boolean> original)
    {
        // The scope is keyed to the inventory's own player, so a give to several players opens one
        // scope per added stack.
        try (var scope = AdministrativeEquipmentMutation.begin(List.of(inventory.player)))
        {
            return original.call(inventory, stack);
        }
    }
}
