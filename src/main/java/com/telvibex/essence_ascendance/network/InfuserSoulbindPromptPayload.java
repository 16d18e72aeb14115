/*
 * Carries a menu id and a receipt UUID under its own payload id, with the same wire layout as
 * InfuserSoulbindPayload: a VarInt and then a UUID.
 */
package com.telvibex.essence_ascendance.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record InfuserSoulbindPromptPayload(int menuId, UUID receipt) implements CustomPacketPayload {
    public static final Type<InfuserSoulbindPromptPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "infuser_soulbind_prompt"));
    public static final StreamCodec<RegistryFriendlyByteBuf, InfuserSoulbindPromptPayload> CODEC =
            StreamCodec.of((buffer, value) -> {
                buffer.writeVarInt(value.menuId());
                buffer.writeUUID(value.receipt());
            }, buffer -> new InfuserSoulbindPromptPayload(buffer.readVarInt(), buffer.readUUID()));

    /**
     * Copies both fields unchanged into an InfuserSoulbindPayload, so the reply names the same
     * menu and receipt that this prompt carried.
     */
    public InfuserSoulbindPayload confirmation() {return new InfuserSoulbindPayload(menuId, receipt);}
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
