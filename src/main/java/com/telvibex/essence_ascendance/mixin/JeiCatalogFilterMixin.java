/*
 * Re-sorts JEI's ingredient list with the mod's catalog order each time a batch of ingredients is
 * added, passing the filter itself to the sort. @Pseudo and a string target let this load when JEI
 * is absent.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.compat.jei.JeiCatalogOrder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "mezz.jei.gui.ingredients.IngredientFilter", remap = false)
public abstract class JeiCatalogFilterMixin {
    /**
     * require = 0 lets loading go on without error when the target method is not found.
     */
    @Inject(method = "onIngredientsAdded", at = @At("RETURN"), require = 0, remap = false)
    private void essenceAscendance$sortNewVariants(CallbackInfo callback) {
        JeiCatalogOrder.INSTANCE.refreshSort(this);
    }
}
