/*
 * Runs the vanilla damage command body inside the scope returned by
 * AttunementGameplay.suppressAdministrativeOutcomes and passes its result back unchanged.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.commands.DamageCommand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(DamageCommand.class)
abstract class AdministrativeDamageCommandMixin
{
    @WrapMethod(method = "damage")
    private static int essenceAscendance$damage(final CommandSourceStack source, final Entity target, final float amount, final DamageSource damageSource, final Operation<Integer> original)
    {
        // The scope is opened before the damage is applied and closed by try-with-resources on
        // return or on an exception.
        try (var scope = AttunementGameplay.suppressAdministrativeOutcomes())
        {
            return original.call(source, target, amount, damageSource);
        }
    }
}
