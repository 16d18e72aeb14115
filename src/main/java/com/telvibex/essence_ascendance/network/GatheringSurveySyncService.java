package com.telvibex.essence_ascendance.network;

import net.minecraft.server.level.ServerPlayer;

/**
 * Sends a player's gathering survey (the ore sight and treasure sense marks) to their client.
 * No survey payload or skill producing marks is in the build, so there is nothing to send yet.
 */
public final class GatheringSurveySyncService {
    private GatheringSurveySyncService() {
    }

    public static void init() {
    }

    public static void syncIfNeeded(ServerPlayer player) {
    }
}
