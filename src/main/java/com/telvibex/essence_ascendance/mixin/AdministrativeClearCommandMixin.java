/*
 * Runs the vanilla inventory-clear command body inside a scope from
 * AdministrativeEquipmentMutation.begin, opened for exactly the players the command targets, and
 * returns the command's own result.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.gameplay.AdministrativeEquipmentMutation;

import java.util.Collection;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.commands.ClearInventoryCommands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ClearInventoryCommands.class)
abstract class AdministrativeClearCommandMixin
{
    /**
     * WrapMethod wraps the whole clearInventory body, so the scope covers every stack the command
     * removes; the arguments pass through unchanged.
     */
    @WrapMethod(method = "clearInventory")
    private static int essenceAscendance$clear(final CommandSourceStack source, final Collection<ServerPlayer> players, final Predicate<ItemStack> predicate, final int maximum, final Operation<Integer> original)
    {
        // Try-with-resources closes the scope whether the original returns or throws, so it never
        // stays open past this one command call.
        try (var scope = AdministrativeEquipmentMutation.begin(players))
        {
            return original.call(source, players, predicate, maximum);
        }
    }
}
