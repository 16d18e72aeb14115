/*
 * Sends each server player's two-handed equipment decision to that player and to the players
 * tracking them, and keeps the last decision received on the client. On the server, sync compares
 * a new decision against what observers and the owner last received and sends only on change.
 * Track adds an observer and pushes the current decision at once, while untrack and forget drop
 * state. Every map has weak keys, so entries vanish once a player object is otherwise
 * unreferenced. On the client, accept stores decoded decisions and clientDecision reads them,
 * falling back to a pending decision.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public record TwoHandedPolicyPayload(
        Identifier dimension,
        int entityId,
        UUID owner,
        TwoHandedEquipmentService.Decision decision)
        implements CustomPacketPayload {
    public static final Type<TwoHandedPolicyPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("essence_ascendance", "two_handed_policy"));
    /**
     * Decision fields are written in component order, and the decoder relies on left-to-right
     * argument evaluation to read them back in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TwoHandedPolicyPayload> CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeIdentifier(p.dimension());
                b.writeVarInt(p.entityId());
                b.writeUUID(p.owner());
                TwoHandedEquipmentService.Decision d = p.decision();
                b.writeEnum(d.status());
                b.writeBoolean(d.twoHanded());
                b.writeBoolean(d.actionWeapon());
                b.writeBoolean(d.offhandUse());
                b.writeBoolean(d.offhandVisible());
                b.writeVarLong(d.revision());
                b.writeVarLong(d.generation());
            },
            b -> new TwoHandedPolicyPayload(
                    b.readIdentifier(),
                    b.readVarInt(),
                    b.readUUID(),
                    new TwoHandedEquipmentService.Decision(
                            b.readEnum(TwoHandedEquipmentService.Status.class),
                            b.readBoolean(),
                            b.readBoolean(),
                            b.readBoolean(),
                            b.readBoolean(),
                            b.readVarLong(),
                            b.readVarLong())));
    /**
     * Holds the decision the owner itself last received.
     */
    private static final Map<ServerPlayer, TwoHandedEquipmentService.Decision> SENT = new WeakHashMap<>();
    /**
     * Observer sets have weak membership too, so a collected observer drops out even without
     * untrack.
     */
    private static final Map<ServerPlayer, Set<ServerPlayer>> TRACKING = new WeakHashMap<>();
    /**
     * Holds the decision last pushed to the owner's observers.
     */
    private static final Map<ServerPlayer, TwoHandedEquipmentService.Decision> BROADCAST = new WeakHashMap<>();
    /**
     * Client-side cache keyed by local Player objects, emptied by clearClient.
     */
    private static final Map<Player, TwoHandedEquipmentService.Decision> CLIENT = new WeakHashMap<>();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void init() {
        // The payload type is registered as server-to-client only in the server environment.
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(TYPE, CODEC);
        }
    }

    public static void sync(ServerPlayer player, TwoHandedEquipmentService.Decision decision) {
        // Observer sends do not gate the BROADCAST entry. The owner's SENT entry, by contrast, is
        // written only when send returns true, so a decision the owner could not receive is
        // offered again on the next call. An owner with no observers costs nothing here, thanks to
        // the empty-set default.
        if (!decision.equals(BROADCAST.get(player))) {
            for (ServerPlayer observer : TRACKING.getOrDefault(player, Set.of())) send(player, observer, decision);
            BROADCAST.put(player, decision);
        }
        if (!decision.equals(SENT.get(player)) && send(player, player, decision)) SENT.put(player, decision);
    }

    private static boolean send(ServerPlayer owner, ServerPlayer recipient, TwoHandedEquipmentService.Decision decision) {
        // Sends nothing and returns false when the recipient has no connection, its connection is
        // no longer accepting messages, or it cannot receive this payload type.
        if (recipient.connection == null
                || !recipient.connection.isAcceptingMessages()
                || !NetworkManager.canPlayerReceive(recipient, TYPE)) return false;
        NetworkManager.sendToPlayer(recipient, new TwoHandedPolicyPayload(
                owner.level().dimension().identifier(), owner.getId(), owner.getUUID(), decision));
        return true;
    }

    public static void track(ServerPlayer owner, ServerPlayer observer) {
        TRACKING.computeIfAbsent(owner, p -> Collections.newSetFromMap(new WeakHashMap<>())).add(observer);
        // Reconcile is called first; then the decision is read and sent straight to the new
        // observer, bypassing the change checks in sync.
        TwoHandedEquipmentService.reconcile(owner);
        send(owner, observer, TwoHandedEquipmentService.decision(owner));
    }

    public static void untrack(ServerPlayer owner, ServerPlayer observer) {
        Set<ServerPlayer> tracking = TRACKING.get(owner);
        if (tracking != null) tracking.remove(observer);
    }

    public static void forget(ServerPlayer player) {
        // Only the player's own entries are removed; the player may remain in other owners'
        // observer sets until untracked or collected.
        SENT.remove(player);
        BROADCAST.remove(player);
        TRACKING.remove(player);
    }

    public static void accept(Player player, TwoHandedEquipmentService.Decision decision) {
        CLIENT.put(player, decision);
    }

    public static void clearClient() {
        CLIENT.clear();
    }

    public static TwoHandedEquipmentService.Decision clientDecision(Player player) {
        // With nothing received, this returns PENDING with offhand visible, revision 0 and
        // generation -1, building a new Decision on each call.
        return CLIENT.getOrDefault(player, new TwoHandedEquipmentService.Decision(
                TwoHandedEquipmentService.Status.PENDING, false, false, false, true, 0L, -1L));
    }
}
