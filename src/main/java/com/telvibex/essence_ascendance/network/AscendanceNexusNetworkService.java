package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.essence.EssenceRegistry;
import com.telvibex.essence_ascendance.nexus.AscendanceNexusBlockEntity;
import com.telvibex.essence_ascendance.nexus.AscendanceNexusMenu;
import com.telvibex.essence_ascendance.stat.EssenceStatRegistry;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Nexus transactions from the open nexus menu: the client quotes the nexus revision it last saw
 * and asks to ascend (no skill), to buy a skill rank paid in an essence, or to invest in the Bonus
 * of the stat the skill field names (paid in the stat's own essence); the server answers with
 * whether it committed, whether that was an ascension, and the revision after it. The revision is
 * also sent when a nexus menu opens, so the first transaction quotes the current one.
 */
public final class AscendanceNexusNetworkService {
    private static boolean initialized;

    private AscendanceNexusNetworkService() {}

    public record TransactionPayload(int menuId, long revision, String skill, String essence) implements CustomPacketPayload {
        public static final Type<TransactionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "ascendance_nexus_transaction"));
        public static final StreamCodec<RegistryFriendlyByteBuf, TransactionPayload> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.menuId()); buffer.writeVarLong(payload.revision());
            buffer.writeUtf(payload.skill()); buffer.writeUtf(payload.essence());
        }, buffer -> new TransactionPayload(buffer.readVarInt(), buffer.readVarLong(), buffer.readUtf(), buffer.readUtf()));
        @Override public Type<? extends CustomPacketPayload> type(){return TYPE;}
    }

    public record AcknowledgementPayload(boolean accepted, boolean ascended, long revision) implements CustomPacketPayload {
        public static final Type<AcknowledgementPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "ascendance_nexus_acknowledgement"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AcknowledgementPayload> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeBoolean(payload.accepted()); buffer.writeBoolean(payload.ascended()); buffer.writeVarLong(payload.revision());
        }, buffer -> new AcknowledgementPayload(buffer.readBoolean(), buffer.readBoolean(), buffer.readVarLong()));
        @Override public Type<? extends CustomPacketPayload> type(){return TYPE;}
    }

    /** The player's nexus revision, sent when a nexus menu opens. */
    public record RevisionPayload(long revision) implements CustomPacketPayload {
        public static final Type<RevisionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "ascendance_nexus_revision"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RevisionPayload> CODEC = StreamCodec.of(
                (buffer, payload) -> buffer.writeVarLong(payload.revision()), buffer -> new RevisionPayload(buffer.readVarLong()));
        @Override public Type<? extends CustomPacketPayload> type(){return TYPE;}
    }

    public static void init() {
        if (initialized) return;
        NetworkManager.registerS2CPayloadType(AcknowledgementPayload.TYPE, AcknowledgementPayload.CODEC);
        NetworkManager.registerS2CPayloadType(RevisionPayload.TYPE, RevisionPayload.CODEC);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, TransactionPayload.TYPE, TransactionPayload.CODEC,
                (payload, context) -> context.queue(() -> {
                    if (context.getPlayer() instanceof ServerPlayer player) transact(player, payload);
                }));
        initialized = true;
    }

    /** Sends the player's current nexus revision; the nexus calls it after opening its menu. */
    public static void opened(ServerPlayer player) {
        NetworkManager.sendToPlayer(player, new RevisionPayload(
                EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID()).nexusRevision()));
    }

    private static void transact(ServerPlayer player, TransactionPayload payload) {
        PlayerEssenceData data = EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID());
        boolean ascend = payload.skill().isEmpty();
        // A stale revision, another menu or a nexus gone from the menu refuses without a change.
        boolean accepted = payload.revision() == data.nexusRevision()
                && player.containerMenu instanceof AscendanceNexusMenu menu && menu.containerId == payload.menuId()
                && menu.serverNexus() != null && menu.stillValid(player)
                && (ascend ? menu.serverNexus().ascend(player) : purchase(player, menu.serverNexus(), payload));
        NetworkManager.sendToPlayer(player, new AcknowledgementPayload(accepted, accepted && ascend, data.nexusRevision()));
    }

    private static boolean purchase(ServerPlayer player, AscendanceNexusBlockEntity nexus, TransactionPayload payload) {
        Identifier skill = Identifier.tryParse(payload.skill());
        Identifier essence = Identifier.tryParse(payload.essence());
        if (skill != null && EssenceStatRegistry.get(skill).isPresent()) return nexus.purchaseBonus(player, EssenceStatRegistry.get(skill).get());
        return skill != null && essence != null && EssenceRegistry.get(essence)
                .map(type -> nexus.purchaseSkill(player, skill, type)).orElse(false);
    }
}
