/*
 * Builds one ItemEssenceTooltipPayload from ItemEssenceMappingRegistry each time a player joins
 * and sends it, provided their client accepts the type.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.mapping.ItemEssenceMappingRegistry;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends the installed item essence mappings to each joining player, for the client's essence
 * tooltips and search terms.
 */
public final class ItemEssenceTooltipSyncService {
    private static boolean initialized;

    private ItemEssenceTooltipSyncService() {
    }

    public static void init() {
        if (initialized) return;
        // The client registers the receiver itself; a dedicated server only knows the type.
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(ItemEssenceTooltipPayload.TYPE, ItemEssenceTooltipPayload.CODEC);
        }
        // Joining is the only trigger registered here, so mappings changed later reach a player
        // only when send() is called again.
        PlayerEvent.PLAYER_JOIN.register(ItemEssenceTooltipSyncService::send);
        initialized = true;
    }

    public static void send(ServerPlayer player) {
        if (!NetworkManager.canPlayerReceive(player, ItemEssenceTooltipPayload.TYPE)) return;
        // TreeMap sorts items by Identifier's natural order, so the payload is built the same way
        // for every player, while each item's essences keep the registry's own order.
        Map<Identifier, Map<Identifier, Long>> yields = new TreeMap<>();
        ItemEssenceMappingRegistry.mappings().forEach((item, essences) -> {
            Map<Identifier, Long> micros = new LinkedHashMap<>();
            essences.forEach((essence, amount) -> micros.put(essence.id(), amount));
            // Item keys arrive as strings and are parsed here; Identifier.parse throws on a
            // malformed key, which stops this send.
            yields.put(Identifier.parse(item), micros);
        });
        NetworkManager.sendToPlayer(player, new ItemEssenceTooltipPayload(yields));
    }
}
