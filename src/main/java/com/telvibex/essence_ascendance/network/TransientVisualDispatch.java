package com.telvibex.essence_ascendance.network;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

/** Registers the client-bound transient visual payloads; the client registers them with its receivers. */
public final class TransientVisualDispatch {
    private static boolean initialized;

    private TransientVisualDispatch() {}

    /** Repeat calls do nothing. */
    public static void init() {
        if (initialized) return;
        initialized = true;
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(WorldVisualEventPayload.TYPE, WorldVisualEventPayload.CODEC);
        }
    }
}
