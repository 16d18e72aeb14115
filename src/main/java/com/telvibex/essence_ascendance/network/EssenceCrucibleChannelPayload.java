/*
 * Asks the server to start or stop channeling in the Essence Crucible menu with a given id,
 * written as a var-int followed by a boolean.
 */
package com.telvibex.essence_ascendance.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Requests that channeling in the Essence Crucible menu with the given id start or stop.
 */
public record EssenceCrucibleChannelPayload(int menuId, boolean active) implements CustomPacketPayload {
    public static final Type<EssenceCrucibleChannelPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("essence_ascendance", "essence_crucible_channel"));

    /**
     * Java evaluates constructor arguments left to right, so in the reader readVarInt runs before
     * readBoolean, matching the write order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EssenceCrucibleChannelPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                // The menu id is written as a var-int, so small ids take fewer bytes.
                buffer.writeVarInt(payload.menuId());
                buffer.writeBoolean(payload.active());
            },
            buffer -> new EssenceCrucibleChannelPayload(buffer.readVarInt(), buffer.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
