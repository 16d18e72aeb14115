/*
 * Defines a custom network payload that carries a menu id, an integer action code and an expected
 * revision, together with the type key that tags it and the codec that turns it into bytes and
 * back.
 */
package com.telvibex.essence_ascendance.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EssenceCrucibleSelectionPayload(int menuId, int action, long expectedRevision) implements CustomPacketPayload {
    public static final Type<EssenceCrucibleSelectionPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("essence_ascendance", "essence_crucible_selection"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EssenceCrucibleSelectionPayload> CODEC = StreamCodec.of(
        (buffer, payload) -> {
            buffer.writeVarInt(payload.menuId);
            buffer.writeVarInt(payload.action);
            // The reader below takes the two var-ints and then the var-long in this same order, so
            // changing the order on one side alone would misread every field.
            buffer.writeVarLong(payload.expectedRevision);
        },
        buffer -> new EssenceCrucibleSelectionPayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
