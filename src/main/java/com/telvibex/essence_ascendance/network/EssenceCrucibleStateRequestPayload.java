/*
 * Defines a custom network payload that holds only a menu id, with its type key and a codec that
 * writes and reads that id as one var-int.
 */
package com.telvibex.essence_ascendance.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EssenceCrucibleStateRequestPayload(int menuId) implements CustomPacketPayload {
    public static final Type<EssenceCrucibleStateRequestPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("essence_ascendance", "essence_crucible_state_request"));
    /**
     * Var-int encoding keeps small ids short: ids from 0 to 127 take one byte, while 128 takes
     * two.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EssenceCrucibleStateRequestPayload> CODEC = StreamCodec.of(
        (buffer, payload) -> buffer.writeVarInt(payload.menuId),
        buffer -> new EssenceCrucibleStateRequestPayload(buffer.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
