package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.balance.runtime.RuntimeBalanceDefinition;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import net.minecraft.server.level.ServerPlayer;

/**
 * Sends the server's runtime balance to each joining player.
 */
public final class RuntimeBalanceSync {
    private static boolean initialized;

    private RuntimeBalanceSync() {
    }

    public static void init() {
        if (initialized) return;
        // The client registers the receiver itself; a dedicated server only knows the type.
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(RuntimeBalancePayload.TYPE, RuntimeBalancePayload.CODEC);
        }
        PlayerEvent.PLAYER_JOIN.register(RuntimeBalanceSync::send);
        initialized = true;
    }

    public static void send(ServerPlayer player) {
        RuntimeBalanceDefinition runtime = EssenceConfigManager.serverRuntime();
        if (runtime == null || !NetworkManager.canPlayerReceive(player, RuntimeBalancePayload.TYPE)) return;
        NetworkManager.sendToPlayer(player, new RuntimeBalancePayload(runtime.toJson().toString()));
    }
}
