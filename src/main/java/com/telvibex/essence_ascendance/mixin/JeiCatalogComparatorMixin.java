/*
 * Replaces the comparator that JEI returns for creative-menu ordering with one built by
 * JeiCatalogOrder. JeiCatalogOrder receives JEI's comparator and a function that maps each
 * ingredient to its catalog stack. Because of @Pseudo, the mixin is applied only when the JEI
 * class is present.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.compat.jei.JeiCatalogOrder;

import java.util.Comparator;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "mezz.jei.gui.ingredients.IngredientSorterComparators", remap = false)
public abstract class JeiCatalogComparatorMixin {
    /**
     * Wraps JEI's creative-menu comparator with the catalog order; ingredients
     * without a catalog stack are compared as an empty stack.
     */
    @Inject(
        method = "getCreativeMenuComparator",
        at = @At("RETURN"),
        cancellable = true,
        remap = false
    )
    private static void essenceAscendance$tierOrder(CallbackInfoReturnable<Comparator<Object>> callback) {
        // The original comparator is read from the callback before the return value is replaced,
        // so JEI's ordering is passed in rather than discarded.
        callback.setReturnValue(JeiCatalogOrder.creativeComparator(callback.getReturnValue(), value ->
            value instanceof JeiCatalogOrder.IngredientAccess access
                ? access.essenceAscendance$catalogStack()
                : ItemStack.EMPTY
        ));
    }
}
