/*
 * Carries one weapon action input from client to server: whether it is a stab, a sequence number,
 * a send time and the policy revision it was issued under. Init registers the server-side
 * receiver. That receiver queues the handling and passes the four fields to
 * WeaponActionRuntime.input when the sender is a ServerPlayer.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.equipment.WeaponActionRuntime;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public record WeaponActionInputPayload(boolean stab, long sequence, long sentAt, long policyRevision) implements CustomPacketPayload {
    public static final Type<WeaponActionInputPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "weapon_action_input"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WeaponActionInputPayload> CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeBoolean(p.stab);
                b.writeVarLong(p.sequence);
                b.writeVarLong(p.sentAt);
                b.writeVarLong(p.policyRevision);
            }, b -> new WeaponActionInputPayload(b.readBoolean(), b.readVarLong(), b.readVarLong(), b.readVarLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void init() {
        // Work is queued rather than run inline, so the runtime is called from the queued task
        // instead of the packet handler itself.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, TYPE, CODEC, (p, c) -> c.queue(() -> {
            Player player = c.getPlayer();
            // Inputs whose context player is not a ServerPlayer are dropped without any reply.
            if (player instanceof ServerPlayer sp) {
                WeaponActionRuntime.input(sp, p.stab, p.sequence, p.sentAt, p.policyRevision);
            }
        }));
    }
}
