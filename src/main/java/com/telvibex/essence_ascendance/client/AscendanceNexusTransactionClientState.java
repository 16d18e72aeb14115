package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.network.AscendanceNexusNetworkService;

import dev.architectury.networking.NetworkManager;

import net.minecraft.resources.Identifier;

/**
 * The nexus revision the client last heard (sent when the nexus menu opens, and with each answer)
 * and the answer to its last transaction in that menu; a transaction quotes that revision, so one
 * sent against an older state is refused and teaches the new one.
 */
public final class AscendanceNexusTransactionClientState {
    private static long revision;
    private static AscendanceNexusNetworkService.AcknowledgementPayload last;
    private static boolean initialized;

    private AscendanceNexusTransactionClientState() {}

    public static void init() {
        if (initialized) return;
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, AscendanceNexusNetworkService.AcknowledgementPayload.TYPE,
                AscendanceNexusNetworkService.AcknowledgementPayload.CODEC, (payload, context) -> ClientPacketDispatch.queue(context, () -> {
                    revision = payload.revision();
                    last = payload;
                }));
        // A nexus just opened starts from the player's current revision and shows no earlier answer.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, AscendanceNexusNetworkService.RevisionPayload.TYPE,
                AscendanceNexusNetworkService.RevisionPayload.CODEC, (payload, context) -> ClientPacketDispatch.queue(context, () -> {
                    revision = payload.revision();
                    last = null;
                }));
        initialized = true;
    }

    /** Asks to ascend (no skill) from the open nexus menu. */
    public static void ascend(int menuId) {
        NetworkManager.sendToServer(new AscendanceNexusNetworkService.TransactionPayload(menuId, revision, "", ""));
    }

    /** Asks to buy a rank of the skill paid in the essence, or to invest in the Bonus when the id names a stat. */
    public static void purchase(int menuId, Identifier skill, Identifier essence) {
        NetworkManager.sendToServer(new AscendanceNexusNetworkService.TransactionPayload(menuId, revision, skill.toString(), essence.toString()));
    }

    public static AscendanceNexusNetworkService.AcknowledgementPayload last() {
        return last;
    }
}
