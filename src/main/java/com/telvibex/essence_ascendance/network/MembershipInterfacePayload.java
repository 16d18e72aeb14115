/*
 * Carries one boolean flag in a custom payload named membership_interface.
 */
package com.telvibex.essence_ascendance.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MembershipInterfacePayload(boolean nativeAvailable) implements CustomPacketPayload {
    public static final Type<MembershipInterfacePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "membership_interface"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MembershipInterfacePayload> CODEC =
            StreamCodec.of((b,p)->b.writeBoolean(p.nativeAvailable()), b->new MembershipInterfacePayload(b.readBoolean()));
    @Override public Type<? extends CustomPacketPayload> type(){return TYPE;}
}
