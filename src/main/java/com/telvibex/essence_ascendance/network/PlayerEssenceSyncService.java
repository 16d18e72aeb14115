package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.stat.EssenceStatRegistry;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends a player's committed essence (tier, skill ranks, investment per stat, loadout selections,
 * completed milestones) to their client on join and whenever it differs from the last one sent.
 */
public final class PlayerEssenceSyncService {
    /** No loadout selection is kept on the server, so {@code loadoutSelections} is sent empty. */
    public record Payload(Identifier tierId, Map<Identifier, Integer> skillRanks, Map<Identifier, Long> invested,
                          Set<Identifier> loadoutSelections, Set<Identifier> completedMilestones) implements CustomPacketPayload {
        public static final Type<Payload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "player_essence"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of((buffer, value) -> {
            buffer.writeIdentifier(value.tierId());
            buffer.writeVarInt(value.skillRanks().size());
            value.skillRanks().forEach((id, rank) -> buffer.writeIdentifier(id).writeVarInt(rank));
            buffer.writeVarInt(value.invested().size());
            value.invested().forEach((id, amount) -> buffer.writeIdentifier(id).writeLong(amount));
            for (Set<Identifier> ids : List.of(value.loadoutSelections(), value.completedMilestones())) {
                buffer.writeVarInt(ids.size());
                ids.forEach(buffer::writeIdentifier);
            }
        }, buffer -> {
            Identifier tier = buffer.readIdentifier();
            Map<Identifier, Integer> ranks = new LinkedHashMap<>();
            for (int i = buffer.readVarInt(); i > 0; i--) ranks.put(buffer.readIdentifier(), buffer.readVarInt());
            Map<Identifier, Long> invested = new LinkedHashMap<>();
            for (int i = buffer.readVarInt(); i > 0; i--) invested.put(buffer.readIdentifier(), buffer.readLong());
            Set<Identifier> loadout = new LinkedHashSet<>(), milestones = new LinkedHashSet<>();
            for (Set<Identifier> ids : List.of(loadout, milestones)) {
                for (int i = buffer.readVarInt(); i > 0; i--) ids.add(buffer.readIdentifier());
            }
            return new Payload(tier, ranks, invested, loadout, milestones);
        });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    private static final Map<UUID, Payload> SENT = new ConcurrentHashMap<>();
    private static boolean initialized;

    private PlayerEssenceSyncService() {
    }

    public static void init() {
        if (initialized) return;
        NetworkManager.registerS2CPayloadType(Payload.TYPE, Payload.CODEC);
        PlayerEvent.PLAYER_JOIN.register(PlayerEssenceSyncService::syncIfNeeded);
        PlayerEvent.PLAYER_QUIT.register(player -> SENT.remove(player.getUUID()));
        TickEvent.PLAYER_POST.register(player -> {
            if (player instanceof ServerPlayer serverPlayer) syncIfNeeded(serverPlayer);
        });
        initialized = true;
    }

    /** Sends the player's committed essence when it differs from the last one sent. */
    public static void syncIfNeeded(ServerPlayer player) {
        if (!NetworkManager.canPlayerReceive(player, Payload.TYPE)) return;
        PlayerEssenceData data = EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID());
        Map<Identifier, Long> invested = new LinkedHashMap<>();
        EssenceStatRegistry.values().forEach(stat -> invested.put(stat.id(), data.getInvested(stat)));
        Payload payload = new Payload(data.getTierId(), data.skillRanks(), invested, Set.of(), data.completedMilestones());
        if (payload.equals(SENT.get(player.getUUID()))) return;
        NetworkManager.sendToPlayer(player, payload);
        SENT.put(player.getUUID(), payload);
    }
}
