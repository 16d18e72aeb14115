/*
 * Overrides the created index that JEI's list elements report. The index is computed once when the
 * element is constructed, from the ingredient's item stack through JeiCatalogOrder.INSTANCE. From
 * then on, getCreatedIndex returns the stored value in place of JEI's.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.compat.jei.JeiCatalogOrder;

import mezz.jei.api.ingredients.ITypedIngredient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "mezz.jei.gui.ingredients.ListElement", remap = false)
public abstract class JeiCatalogElementMixin {
    @Unique private int essenceAscendance$catalogIndex;

    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void essenceAscendance$captureOrder(
        ITypedIngredient<?> ingredient,
        int nameIndex,
        CallbackInfo callback
    ) {
        // An ingredient with no item stack keeps the name index JEI passed in. For one with a
        // stack, createdIndex receives both the stack and that index.
        essenceAscendance$catalogIndex = ingredient.getItemStack()
            .map(stack -> JeiCatalogOrder.INSTANCE.createdIndex(stack, nameIndex))
            .orElse(nameIndex);
    }

    @Inject(method = "getCreatedIndex", at = @At("RETURN"), cancellable = true, remap = false)
    private void essenceAscendance$creativeOrder(CallbackInfoReturnable<Integer> callback) {
        callback.setReturnValue(essenceAscendance$catalogIndex);
    }
}
