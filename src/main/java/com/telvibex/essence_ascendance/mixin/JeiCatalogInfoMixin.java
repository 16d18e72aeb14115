/*
 * Makes each JEI list element implement the mod's catalog access interface, so the catalog
 * ordering can read an item stack from any element it sorts.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.compat.jei.JeiCatalogOrder;

import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = "mezz.jei.gui.ingredients.ListElementInfo", remap = false)
public abstract class JeiCatalogInfoMixin implements JeiCatalogOrder.IngredientAccess {
    @Shadow(remap = false)
    public abstract ITypedIngredient<?> getTypedIngredient();

    @Override
    public ItemStack essenceAscendance$catalogStack() {
        // Ingredients that are not items give ItemStack.EMPTY instead of an empty Optional, so
        // callers always get a stack back.
        return getTypedIngredient().getItemStack().orElse(ItemStack.EMPTY);
    }
}
