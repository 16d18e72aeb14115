/*
 * Takes over attack and use input on the client while the main-hand item needs the weapon action
 * runtime. Instead of vanilla attacks, mining and item use, each fresh press sends one numbered
 * packet to the server. The packet is marked as attack or stab and carries the game time and the
 * client's two-handed policy revision. Latch fields stop a held key from sending repeats. A latch
 * is set when a press is sent, and it is cleared when the key is found released at the start of a
 * tick or when vanilla consumes a queued click.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.telvibex.essence_ascendance.equipment.WeaponActionRuntime;
import com.telvibex.essence_ascendance.network.TwoHandedPolicyPayload;
import com.telvibex.essence_ascendance.network.WeaponActionInputPayload;

import dev.architectury.networking.NetworkManager;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Minecraft.class, priority = 1100)
abstract class WeaponActionInputMixin {
    @Shadow public LocalPlayer player;
    /**
     * True once a press has been sent for the current hold of the key; no further attack packet
     * goes out until it is cleared.
     */
    @Unique private boolean essenceAscendance$attackLatched;
    @Unique private boolean essenceAscendance$useLatched;
    /**
     * Incremented before each send, so the first packet carries 1 and each later packet carries a
     * larger number.
     */
    @Unique private long essenceAscendance$sequence;

    @Inject(method = "tick", at = @At("HEAD"))
    private void essenceAscendance$release(CallbackInfo ci) {
        Minecraft client = (Minecraft) (Object) this;
        // Releasing a key re-arms its latch for the next press.
        if (!client.options.keyAttack.isDown()) essenceAscendance$attackLatched = false;
        if (!client.options.keyUse.isDown()) essenceAscendance$useLatched = false;
    }

    @Unique private boolean essenceAscendance$ownsInput() {
        // The runtime owns input only while a player exists and the main-hand item requires the
        // action runtime; otherwise every handler here leaves vanilla alone.
        return player != null && WeaponActionRuntime.requiresActionRuntime(player.getMainHandItem());
    }

    @Unique
    private void essenceAscendance$press(boolean stab) {
        // A packet goes out only with a live connection and a server that accepts the payload
        // type; otherwise nothing is sent.
        if (((Minecraft) (Object) this).getConnection() != null &&
            NetworkManager.canServerReceive(WeaponActionInputPayload.TYPE)) {
            NetworkManager.sendToServer(new WeaponActionInputPayload(
                stab,
                ++essenceAscendance$sequence,
                player.level().getGameTime(),
                TwoHandedPolicyPayload.clientDecision(player).revision()
            ));
        }
    }

    @WrapOperation(
        method = "handleKeybinds",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/KeyMapping;consumeClick()Z")
    )
    private boolean essenceAscendance$pressConsumed(
        KeyMapping key,
        Operation<Boolean> original
    ) {
        // Each click that vanilla consumes clears the matching latch. Several clicks queued while
        // the key stays down therefore each count as a new press.
        boolean pressed = original.call(key);
        if (pressed) {
            Options options = ((Minecraft) (Object) this).options;
            if (key == options.keyAttack) essenceAscendance$attackLatched = false;
            if (key == options.keyUse) essenceAscendance$useLatched = false;
        }
        return pressed;
    }

    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$attack(CallbackInfoReturnable<Boolean> cir) {
        if (!essenceAscendance$ownsInput()) return;
        // Only the first call in a hold sends a packet. Later calls while the latch is set do
        // nothing but skip vanilla.
        if (!essenceAscendance$attackLatched) {
            essenceAscendance$attackLatched = true;
            essenceAscendance$press(false);
        }
        // Returning false skips vanilla's attack every time the runtime owns input, whether or not
        // a packet was sent.
        cir.setReturnValue(false);
    }

    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$mining(boolean held, CallbackInfo ci) {
        if (!essenceAscendance$ownsInput()) return;
        MultiPlayerGameMode mode = ((Minecraft) (Object) this).gameMode;
        // Holding attack would otherwise keep breaking blocks, so any block break in progress is
        // stopped and vanilla's continued attack is skipped.
        if (mode != null) mode.stopDestroyBlock();
        ci.cancel();
    }

    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$use(CallbackInfo ci) {
        // Once a stab has been sent for this hold, item use is cancelled outright. Otherwise
        // vanilla runs far enough to try entity and block interactions before it reaches useItem.
        if (essenceAscendance$ownsInput() && essenceAscendance$useLatched) ci.cancel();
    }

    @WrapOperation(
        method = "startUseItem",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/multiplayer/MultiPlayerGameMode;useItem(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/world/InteractionResult;")
    )
    private InteractionResult essenceAscendance$stabAfterInteraction(
        MultiPlayerGameMode mode,
        Player user,
        InteractionHand hand,
        Operation<InteractionResult> original
    ) {
        // Off-hand use, and items the runtime does not own, keep vanilla behaviour.
        if (hand != InteractionHand.MAIN_HAND || !essenceAscendance$ownsInput()) {
            return original.call(mode, user, hand);
        }
        // The first main-hand use in a hold sends a stab packet instead of using the item.
        if (!essenceAscendance$useLatched) {
            essenceAscendance$useLatched = true;
            essenceAscendance$press(true);
        }
        // CONSUME reports the use as handled, so vanilla does not go on to try the off hand.
        return InteractionResult.CONSUME;
    }
}
