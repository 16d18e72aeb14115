/*
 * Carries a single menu id in a custom payload named essence_pylon_state_request, written and read
 * as one VarInt so the write and read sides stay in step.
 */
package com.telvibex.essence_ascendance.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EssencePylonStateRequestPayload(int menuId) implements CustomPacketPayload {
    public static final Type<EssencePylonStateRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "essence_pylon_state_request"));
    /**
     * A VarInt takes one byte for ids 0 to 127, but any negative id always takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EssencePylonStateRequestPayload> CODEC = StreamCodec.of((buffer, payload) -> buffer.writeVarInt(payload.menuId()), buffer -> new EssencePylonStateRequestPayload(buffer.readVarInt()));
    @Override public Type<? extends CustomPacketPayload> type(){return TYPE;}
}
