package com.telvibex.essence_ascendance.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The server's runtime balance as JSON, sent to each joining player.
 */
public record RuntimeBalancePayload(String runtimeJson) implements CustomPacketPayload {
    public static final Type<RuntimeBalancePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "runtime_balance"));
    /** The runtime is built from config files of at most 4 MB each; its JSON stays within this. */
    private static final int MAX_JSON = 4_000_000;
    public static final StreamCodec<RegistryFriendlyByteBuf, RuntimeBalancePayload> CODEC =
            StreamCodec.of((b, p) -> b.writeUtf(p.runtimeJson(), MAX_JSON), b -> new RuntimeBalancePayload(b.readUtf(MAX_JSON)));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
