/*
 * Registers a receiver, once, that parses the payload's JSON into a RuntimeBalanceDefinition and
 * installs it through EssenceConfigManager. clear removes the client copy.
 */
package com.telvibex.essence_ascendance.client;

import com.google.gson.JsonParser;
import com.telvibex.essence_ascendance.balance.runtime.RuntimeBalanceDefinition;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.network.RuntimeBalancePayload;

import dev.architectury.networking.NetworkManager;

/**
 * Installs the runtime balance sent by the server on the client.
 */
public final class RuntimeBalanceClientState {
    private static boolean initialized;

    private RuntimeBalanceClientState() {
    }

    public static void init() {
        // The flag stops a repeated init from registering the receiver twice. clear leaves the
        // flag set, so the receiver stays registered.
        if (initialized) return;
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, RuntimeBalancePayload.TYPE,
                RuntimeBalancePayload.CODEC, (payload, context) -> ClientPacketDispatch.queue(context, () -> {
                    RuntimeBalanceDefinition runtime = RuntimeBalanceDefinition.fromJson(
                            JsonParser.parseString(payload.runtimeJson()).getAsJsonObject());
                    EquipmentTooltipClientState.clear();
                    EssenceConfigManager.installClient(runtime);
                }));
        initialized = true;
    }

    public static void clear() {
        EssenceConfigManager.clearClient();
    }
}
