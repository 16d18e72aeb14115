/*
 * Rewrites the tooltip each time an item stack builds one. The lines vanilla returned are handed
 * to the mod's tooltip pipeline along with the stack, tooltip context and flag. The pipeline's
 * edited list then replaces the return value.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.client.EssenceTooltipPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class ItemStackTooltipMixin {
    @Inject(
            method = "getTooltipLines",
            at = @At("RETURN"),
            cancellable = true
    )
    private void essenceAscendance$applyGeneratedTooltip(
            Item.TooltipContext context,
            @Nullable Player player,
            TooltipFlag flag,
            CallbackInfoReturnable<List<Component>> callback
    ) {
        ItemStack self = (ItemStack) (Object) this;
        // Copied into a fresh ArrayList, so the pipeline can add, remove or reorder lines without
        // depending on whether vanilla's list is mutable.
        List<Component> tooltip = new ArrayList<Component>(callback.getReturnValue());
        EssenceTooltipPipeline.apply(self, tooltip, context, flag);
        callback.setReturnValue(tooltip);
    }
}
