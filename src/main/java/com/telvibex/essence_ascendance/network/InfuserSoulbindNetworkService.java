/*
 * Registers the client-to-server confirmation receiver and, in a dedicated server environment, the
 * prompt payload type. The server sends a prompt carrying a menu id and a receipt. The client's
 * confirmation is accepted only when the player's open menu is an infuser menu with that id and
 * the menu confirms the receipt. Either outcome plays an acknowledge or denied cue to that player.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.infuser.EssenceInfuserMenu;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class InfuserSoulbindNetworkService {
    private static boolean initialized;

    private InfuserSoulbindNetworkService() {}

    public static void init() {
        // Later calls return here, so the receiver and payload type are registered only once.
        if (initialized) return;
        initialized = true;
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(InfuserSoulbindPromptPayload.TYPE, InfuserSoulbindPromptPayload.CODEC);
        }
        // The handler is queued rather than run inline, and any player that is not a ServerPlayer
        // is ignored.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, InfuserSoulbindPayload.TYPE, InfuserSoulbindPayload.CODEC, (payload, context) -> context.queue(() -> {
            Player player = context.getPlayer();
            if (player instanceof ServerPlayer serverPlayer) handle(serverPlayer, payload);
        }));
    }

    public static void prompt(ServerPlayer player, int menuId, UUID receipt) {
        if (NetworkManager.canPlayerReceive(player, InfuserSoulbindPromptPayload.TYPE)) NetworkManager.sendToPlayer(player, new InfuserSoulbindPromptPayload(menuId, receipt));
    }

    public static boolean handle(ServerPlayer player, InfuserSoulbindPayload payload) {
        boolean accepted = player.containerMenu instanceof EssenceInfuserMenu menu && menu.containerId == payload.menuId() && menu.confirmSoulbind(player, payload.receipt());
        FeedbackDispatch.player(player, accepted ? "interface.acknowledge" : "interface.denied");
        return accepted;
    }
}
