package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.skill.effect.AbsorptionPoolService;

import net.minecraft.class_1657;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerAbsorptionPoolMixin {
    @Inject(method = "method_5652", at = @At("RETURN"))
    private void essenceAscendance$saveExternalAbsorption(
            class_2487 tag,
            CallbackInfo callback
    ) {
        // Runs after the normal player save, so the outside absorption data is added to the tag
        // vanilla has already filled in.
        AbsorptionPoolService.saveExternal((class_1657) (Object) this, tag);
    }
}
