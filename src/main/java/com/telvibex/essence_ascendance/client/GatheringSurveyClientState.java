/*
 * Holds the ore positions from the server's latest survey payload, replacing the whole list each
 * time one arrives. init registers the receiver once, and ores returns the current list, which is
 * empty before any payload.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.network.GatheringSurveySyncService;

import dev.architectury.networking.NetworkManager;

import java.util.List;

import net.minecraft.core.BlockPos;

/** Client side of the server's gathering survey: the ore positions last sent, for the survey renderer. */
public final class GatheringSurveyClientState {
    private static List<BlockPos> ores = List.of();
    private static boolean initialized;

    private GatheringSurveyClientState() {
    }

    public static void init() {
        if (initialized) return;
        initialized = true;
        // The swap runs on the client thread through the queue, so readers there see either the
        // old list or the new one, never a partial update.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, GatheringSurveySyncService.Payload.TYPE, GatheringSurveySyncService.Payload.CODEC,
                (payload, context) -> ClientPacketDispatch.queue(context, () -> ores = payload.ores()));
    }

    public static List<BlockPos> ores() {
        return ores;
    }
}
