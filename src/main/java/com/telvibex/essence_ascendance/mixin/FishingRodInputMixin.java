package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.gathering.RodHookAccess;
import com.telvibex.essence_ascendance.network.RodHeldInputPayload;

import dev.architectury.networking.NetworkManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The client-side heartbeat for a held Ascendance rod. The use-key state is sent
 * whenever the hook or the held state changes, and re-sent every few ticks
 * otherwise. Skipped outright where the server cannot receive the rod packet.
 */
@Mixin(LocalPlayer.class)
public abstract class FishingRodInputMixin {
    /**
     * Starts at -1 so the first hook seen always differs and forces an immediate send.
     */
    @Unique private int essenceAscendance$lastRodHook = -1;
    @Unique private boolean essenceAscendance$lastRodHeld;
    /** The last {@code gameTime} any rod packet left: an idle hold re-asserts on a cadence. */
    @Unique private long essenceAscendance$lastRodInput;

    @Inject(method = "aiStep", at = @At("HEAD"))
    private void essenceAscendance$rodHeartbeat(CallbackInfo ci) {
        LocalPlayer player = (LocalPlayer) (Object) this;
        // Only a hook carrying rod state is reported; with no hook out, nothing is sent.
        if (!(player.fishing instanceof RodHookAccess access)) return;
        if (access.essenceAscendance$rodHand() == 0 || !NetworkManager.canServerReceive(RodHeldInputPayload.TYPE)) return;
        Minecraft client = Minecraft.getInstance();
        // A key held while a screen is open or the window is unfocused counts as released.
        boolean held = client.screen == null && client.isWindowActive() && client.options.keyUse.isDown();
        long now = player.level().getGameTime();
        // Sends on a new hook, a changed held state, a clock that went backwards, or at least 5
        // ticks since the last send.
        if (player.fishing.getId() != essenceAscendance$lastRodHook || held != essenceAscendance$lastRodHeld
            || now < essenceAscendance$lastRodInput || now - essenceAscendance$lastRodInput >= 5L) {
            // Render distance over 8 chunks, clamped to 1 to 2.5, times entity distance scaling;
            // for example 16 chunks at scaling 1.5 gives 2.0 * 1.5 = 3.0, then the result is held
            // to 0.25 to 12.5.
            double viewScale = Math.clamp(client.options.getEffectiveRenderDistance() / 8.0, 1.0, 2.5)
                * client.options.entityDistanceScaling().get();
            NetworkManager.sendToServer(new RodHeldInputPayload(
                player.fishing.getId(), held, Math.clamp(viewScale, 0.25, 12.5)));
            // Updated only after a send, so the cadence counts from the last packet that actually
            // left.
            essenceAscendance$lastRodHook = player.fishing.getId();
            essenceAscendance$lastRodHeld = held;
            essenceAscendance$lastRodInput = now;
        }
    }

}
