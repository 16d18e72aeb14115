/*
 * Registers a client-to-server receiver for movement-intent payloads and passes each flag to
 * AttunementGameplay for the player who sent it. The handler puts the update on context.queue
 * instead of applying it inside the packet callback.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.attunement.AttunementGameplay;

import dev.architectury.networking.NetworkManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class AttunementMovementIntentService {
    /**
     * Stops a second init call from registering the receiver again.
     */
    private static boolean initialized;

    private AttunementMovementIntentService() {
    }

    public static void init() {
        if (initialized) return;
        NetworkManager.registerReceiver(NetworkManager.Side.C2S,
                AttunementMovementIntentPayload.TYPE,
                AttunementMovementIntentPayload.CODEC,
                (payload, context) -> context.queue(() -> {
                    // A sender that is not a ServerPlayer is ignored, and its flag is dropped.
                    if (context.getPlayer() instanceof ServerPlayer player) {
                        AttunementGameplay.setMovementIntent(player, payload.active());
                    }
                }));
        // This is set only after registration returns, so if registerReceiver throws, a later init
        // call tries again.
        initialized = true;
    }
}
