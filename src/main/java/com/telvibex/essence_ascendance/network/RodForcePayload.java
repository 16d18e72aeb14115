/*
 * Sends a dimension, two entity ids and a force vector from the server to one player. When the
 * custom payload cannot be used, it falls back to the vanilla entity-motion packet. The sender's
 * constructor call and the receiver's decode both pass through the same check on the force. The
 * payload type is registered only in a dedicated server environment.
 */
package com.telvibex.essence_ascendance.network;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public record RodForcePayload(Identifier dimension, int hookId, int ownerId, Vec3 force)
        implements CustomPacketPayload {
    public static final Type<RodForcePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("essence_ascendance", "rod_force"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RodForcePayload> CODEC =
            StreamCodec.of((buffer, p) -> {
                // The reader below consumes fields in this exact order: an identifier, two
                // VarInts, then three doubles.
                buffer.writeIdentifier(p.dimension());
                buffer.writeVarInt(p.hookId());
                buffer.writeVarInt(p.ownerId());
                buffer.writeDouble(p.force().x);
                buffer.writeDouble(p.force().y);
                buffer.writeDouble(p.force().z);
            }, buffer -> new RodForcePayload(buffer.readIdentifier(), buffer.readVarInt(),
                    buffer.readVarInt(), new Vec3(
                            buffer.readDouble(), buffer.readDouble(), buffer.readDouble())));

    public RodForcePayload {
        // A force with a non-finite component or a length over one million throws. Because send
        // builds the payload directly, such a force makes send itself throw on the custom-payload
        // path.
        if (!Double.isFinite(force.lengthSqr()) || force.length() > 1_000_000.0)
            throw new IllegalArgumentException("Invalid rod motion packet");
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    public static void init() {
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(TYPE, CODEC);
        }
    }

    public static void send(ServerPlayer player, int hookId, int ownerId, Vec3 force) {
        // hurtMarked is checked first, so a hurt-marked player never gets the custom payload even
        // when it could receive it. In the fallback, force, hookId and ownerId are not sent; the
        // client receives only the player's own current velocity.
        if (!player.hurtMarked && NetworkManager.canPlayerReceive(player, TYPE)) {
            NetworkManager.sendToPlayer(player, new RodForcePayload(
                    player.level().dimension().identifier(), hookId, ownerId, force));
        } else {
            // Use the vanilla motion packet when the player is already hurt-marked or cannot receive the payload.
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }
}
