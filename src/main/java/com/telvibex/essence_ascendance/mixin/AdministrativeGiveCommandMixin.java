/*
 * Runs the vanilla give command body inside a scope from AdministrativeEquipmentMutation.begin,
 * opened for the same collection of players that will receive the item.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.gameplay.AdministrativeEquipmentMutation;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.server.commands.GiveCommand;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(GiveCommand.class)
abstract class AdministrativeGiveCommandMixin
{
    @WrapMethod(method = "giveItem")
    private static int essenceAscendance$give(final CommandSourceStack source, final ItemInput item, final Collection<ServerPlayer> players, final int count, final Operation<Integer> original)
    {
        // Try-with-resources closes the scope after the original returns or throws; the count the
        // command reports is returned unchanged.
        try (var scope = AdministrativeEquipmentMutation.begin(players))
        {
            return original.call(source, item, players, count);
        }
    }
}
