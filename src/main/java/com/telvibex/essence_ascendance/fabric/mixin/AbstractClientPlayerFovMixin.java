/*
 * Scales the client player's field-of-view modifier after vanilla has computed it, but only while
 * an ascendance ranged weapon is in use. The zoom grows with the ticks spent using the item
 * relative to that weapon's synced full draw time. The result multiplies whatever vanilla
 * returned, and a null return is left unchanged.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.equipment.EquipmentWeaponService;
import com.telvibex.essence_ascendance.item.AscendanceRangedWeaponItem;

import net.minecraft.world.item.ItemStack;
import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerFovMixin {
    @Inject(method = "getFieldOfViewModifier", at = @At("RETURN"), cancellable = true)
    private void essenceAscendance$applyAcceleratedVanillaBowZoom(
            CallbackInfoReturnable<Float> callback
    ) {
        AbstractClientPlayer player = (AbstractClientPlayer) (Object) this;
        if (!player.isUsingItem()) {
            return;
        }
        ItemStack activeStack = player.getUseItem();
        if (!(activeStack.getItem() instanceof AscendanceRangedWeaponItem)) {
            return;
        }

        // Zoom eases in quadratically over the weapon's own full draw time.
        int fullDrawTicks = Math.max(1, EquipmentWeaponService.syncedRangedFullDrawTicks(activeStack));
        float rawProgress = Math.min(1.0F, player.getTicksUsingItem() / (float) fullDrawTicks);
        // At full draw the factor is 1 - 0.15 = 0.85. Halfway through the draw it is 1 - 0.25 ×
        // 0.15 = 0.9625.
        float zoom = 1.0F - rawProgress * rawProgress * 0.15F;
        Float baseFov = callback.getReturnValue();
        if (baseFov == null) {
            return;
        }
        callback.setReturnValue(baseFov * zoom);
    }
}
