package com.telvibex.essence_ascendance.network;

import net.minecraft.server.level.ServerPlayer;

/**
 * Sends a player's utility sense (the mobs in their ledger) to their client. Every ledger is
 * empty in the build (UtilitySenseService), so there is nothing to send yet.
 */
public final class UtilitySenseSyncService {
    private UtilitySenseSyncService() {
    }

    public static void init() {
    }

    public static void syncIfNeeded(ServerPlayer player) {
    }
}
