package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.client.EssenceTooltipPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1799.class)
public abstract class ItemStackTooltipMixin {
    @Inject(
            method = "method_7950",
            at = @At("RETURN"),
            cancellable = true
    )
    private void essenceAscendance$applyGeneratedTooltip(
            class_1792.class_9635 context,
            @Nullable class_1657 player,
            class_1836 flag,
            CallbackInfoReturnable<List<class_2561>> callback
    ) {
        class_1799 self = (class_1799) (Object) this;
        // Copy the returned list before appending, since the original list may not accept changes.
        List<class_2561> tooltip = new ArrayList<class_2561>(callback.getReturnValue());
        EssenceTooltipPipeline.apply(self, tooltip, context, flag);
        callback.setReturnValue(tooltip);
    }
}
