/*
 * Wraps the entity forms of the item command, both the direct slot replacement and the
 * loot-function modification, so each runs inside a scope from
 * AdministrativeEquipmentMutation.begin. The scope is opened for the command's full target
 * collection, which may hold any entities, not only players.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.gameplay.AdministrativeEquipmentMutation;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.server.commands.ItemCommands;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ItemCommands.class)
abstract class AdministrativeItemCommandMixin
{
    /**
     * Covers setting a slot to a given stack on every target; the original's changed-entity count
     * is passed straight back.
     */
    @WrapMethod(method = "setEntityItem")
    private static int essenceAscendance$replace(final CommandSourceStack source, final Collection<? extends Entity> targets, final int slot, final ItemStack stack, final Operation<Integer> original)
    {
        try (var scope = AdministrativeEquipmentMutation.begin(targets))
        {
            return original.call(source, targets, slot, stack);
        }
    }

    /**
     * Covers applying an item modifier to the stack in a slot of every target; the scope closes on
     * return or exception.
     */
    @WrapMethod(method = "modifyEntityItem")
    private static int essenceAscendance$modify(final CommandSourceStack source, final Collection<? extends Entity> targets, final int slot, final Holder<LootItemFunction> modifier, final Operation<Integer> original)
    {
        try (var scope = AdministrativeEquipmentMutation.begin(targets))
        {
            return original.call(source, targets, slot, modifier);
        }
    }
}
