/*
 * Carries an entity's dimension, numeric id, UUID and velocity in a server-to-client payload, and
 * registers the type only in a dedicated server environment. The compact constructor checks the
 * velocity. It runs both when the sender builds the payload and when the receiver decodes it.
 */
package com.telvibex.essence_ascendance.network;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public record PreciseMobMotionPayload(
        Identifier dimension, int entityId, UUID entityUuid, Vec3 velocity) implements CustomPacketPayload {
    public static final Type<PreciseMobMotionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "precise_mob_motion"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PreciseMobMotionPayload> CODEC =
            StreamCodec.of((buffer, p) -> {
                buffer.writeIdentifier(p.dimension()); buffer.writeVarInt(p.entityId());
                buffer.writeUUID(p.entityUuid());
                // Each axis goes out as a raw 8-byte double, 24 bytes in all, so no precision is
                // lost.
                buffer.writeDouble(p.velocity().x); buffer.writeDouble(p.velocity().y); buffer.writeDouble(p.velocity().z);
            }, buffer -> new PreciseMobMotionPayload(
                    buffer.readIdentifier(), buffer.readVarInt(), buffer.readUUID(), new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble())));

    public PreciseMobMotionPayload {
        // NaN or infinite components make lengthSqr non-finite and throw. Lengths above one
        // million throw too: (3, 4, 0) of length 5 passes, while (2e6, 0, 0) throws.
        if (!Double.isFinite(velocity.lengthSqr()) || velocity.length() > 1_000_000.0) throw new IllegalArgumentException("Invalid precise mob motion");
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    public static void init() { if (Platform.getEnvironment() == Env.SERVER) NetworkManager.registerS2CPayloadType(TYPE, CODEC); }
}
