/*
 * Carries a menu id and a receipt UUID in a custom payload named infuser_soulbind.
 */
package com.telvibex.essence_ascendance.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record InfuserSoulbindPayload(int menuId, UUID receipt) implements CustomPacketPayload {
    public static final Type<InfuserSoulbindPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "infuser_soulbind"));
    public static final StreamCodec<RegistryFriendlyByteBuf, InfuserSoulbindPayload> CODEC =
            StreamCodec.of((buffer, value) -> {
                buffer.writeVarInt(value.menuId());
                buffer.writeUUID(value.receipt());
            }, buffer -> new InfuserSoulbindPayload(buffer.readVarInt(), buffer.readUUID()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
