package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.equipment.EquipmentWeaponService;
import com.telvibex.essence_ascendance.item.AscendanceRangedWeaponItem;

import net.minecraft.class_1799;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_742.class)
public abstract class AbstractClientPlayerFovMixin {
    @Inject(method = "method_3118", at = @At("RETURN"), cancellable = true)
    private void essenceAscendance$applyAcceleratedVanillaBowZoom(
            CallbackInfoReturnable<Float> callback
    ) {
        class_742 player = (class_742) (Object) this;
        if (!player.method_6115()) {
            return;
        }
        class_1799 activeStack = player.method_6030();
        if (!(activeStack.method_7909() instanceof AscendanceRangedWeaponItem)) {
            return;
        }

        // Zoom eases in quadratically over the weapon's own full draw time.
        int fullDrawTicks = Math.max(1, EquipmentWeaponService.syncedRangedFullDrawTicks(activeStack));
        // Progress is clamped at 1, so holding past full draw keeps the zoom fixed; fullDrawTicks
        // is at least 1, which rules out dividing by zero.
        float rawProgress = Math.min(1.0F, player.method_6048() / (float) fullDrawTicks);
        // Worked example: with 20 full draw ticks and 10 ticks held, progress is 0.5 and zoom is 1
        // - 0.25 * 0.15 = 0.9625; at full draw zoom reaches 0.85.
        float zoom = 1.0F - rawProgress * rawProgress * 0.15F;
        Float baseFov = callback.getReturnValue();
        // With no value from the original method there is nothing to scale, so the result is left
        // as returned.
        if (baseFov == null) {
            return;
        }
        callback.setReturnValue(baseFov * zoom);
    }
}
