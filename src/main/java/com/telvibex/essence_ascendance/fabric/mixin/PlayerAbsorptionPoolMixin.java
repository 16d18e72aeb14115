/*
 * After vanilla writes a player's extra save data, the absorption pool service adds its external
 * absorption data to that same compound tag.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.skill.effect.AbsorptionPoolService;

import net.minecraft.world.entity.player.Player;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerAbsorptionPoolMixin {
    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"))
    private void essenceAscendance$saveExternalAbsorption(
            CompoundTag tag,
            CallbackInfo callback
    ) {
        AbsorptionPoolService.saveExternal((Player) (Object) this, tag);
    }
}
