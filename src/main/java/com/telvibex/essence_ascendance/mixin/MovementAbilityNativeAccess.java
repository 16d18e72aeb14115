/*
 * Exposes LivingEntity's non-public jump power calculation so mod code can read an entity's
 * current jump strength.
 */
package com.telvibex.essence_ascendance.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntity.class)
public interface MovementAbilityNativeAccess {
    @Invoker("getJumpPower")
    float essenceAscendance$jumpPower();
}
