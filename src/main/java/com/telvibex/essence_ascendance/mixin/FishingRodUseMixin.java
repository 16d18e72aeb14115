/*
 * Keeps a single press of the use key on an Ascendance rod from triggering repeated item uses
 * while the key stays down. The wrapped useItem call sets a latch whenever the used hand holds
 * such a rod. While the latch is set, startUseItem is cancelled at its head if either hand holds
 * such a rod. The latch is cleared at the start of each client tick once the key is released.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.telvibex.essence_ascendance.equipment.EquipmentFishingRodService;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class FishingRodUseMixin {
    @Shadow public LocalPlayer player;
    /**
     * Only the useItem wrapper sets this flag and only the tick hook clears it. It starts false,
     * so the first press is not blocked.
     */
    @Unique private boolean essenceAscendance$rodPressLatched;

    @Inject(method = "tick", at = @At("HEAD"))
    private void essenceAscendance$rodReleaseLatch(CallbackInfo ci) {
        if (!((Minecraft) (Object) this).options.keyUse.isDown()) essenceAscendance$rodPressLatched = false;
    }

    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$rodPress(CallbackInfo ci) {
        // Both hands are checked, not only the hand that set the latch. Moving the rod to the
        // other hand while the key is held still blocks reuse.
        if (player != null && essenceAscendance$rodPressLatched
            && (EquipmentFishingRodService.isAscendanceRod(player.getMainHandItem())
                || EquipmentFishingRodService.isAscendanceRod(player.getOffhandItem()))) ci.cancel();
    }

    @WrapOperation(method = "startUseItem", at = @At(
        value = "INVOKE",
        target = "Lnet/minecraft/client/multiplayer/MultiPlayerGameMode;useItem(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/world/InteractionResult;"
    ))
    private InteractionResult essenceAscendance$rodAfterInteraction(
        MultiPlayerGameMode mode,
        Player user,
        InteractionHand hand,
        Operation<InteractionResult> original
    ) {
        // The latch is set before the original call and whatever its result, so a use that fails
        // still counts as the press.
        if (EquipmentFishingRodService.isAscendanceRod(user.getItemInHand(hand))) {
            essenceAscendance$rodPressLatched = true;
        }
        return original.call(mode, user, hand);
    }

}
