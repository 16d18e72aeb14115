/*
 * Pairs each extracted avatar render state with its entity whenever that entity is a client
 * player, and hands both to GlaiveClientState2612; other avatars pass through untouched.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.client.GlaiveClientState2612;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Remembers which client player each extracted avatar render state belongs to, for the glaive mixins. */
@Mixin(AvatarRenderer.class)
public abstract class GlaiveRenderStateMixin {
    /**
     * Injected at TAIL so the state already holds every value the renderer extracted before it is
     * captured.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void essenceAscendance$capture(Entity avatar, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        if (avatar instanceof AbstractClientPlayer player) GlaiveClientState2612.capture(player, state);
    }
}
