package com.telvibex.essence_ascendance.network;

/**
 * Sends a player's essence to their client. No player essence payload or client receiver is in
 * the build yet, so nothing is registered.
 */
public final class PlayerEssenceSyncService {
    private PlayerEssenceSyncService() {
    }

    public static void init() {
    }
}
