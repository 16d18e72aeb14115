package com.telvibex.essence_ascendance.network;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The host ids latent ore takes on the server, sent to a joining player so the client can build
 * one model per host.
 */
public record LatentOreCatalogPayload(Set<Identifier> hosts) implements CustomPacketPayload {
	public static final int MAX_HOSTS = 4096;
	public static final Type<LatentOreCatalogPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "latent_ore_catalog"));
	public static final StreamCodec<RegistryFriendlyByteBuf, LatentOreCatalogPayload> CODEC = StreamCodec.of((buffer, payload) -> {
		buffer.writeVarInt(payload.hosts.size());
		payload.hosts.forEach(buffer::writeIdentifier);
	}, buffer -> {
		int count = buffer.readVarInt();
		// A count from the wire is bounded before anything is read or allocated.
		if (count < 0 || count > MAX_HOSTS) {
			throw new IllegalArgumentException("Oversized latent ore catalog: " + count);
		}
		Set<Identifier> hosts = new LinkedHashSet<>();
		for (int i = 0; i < count; i++) {
			hosts.add(buffer.readIdentifier());
		}
		return new LatentOreCatalogPayload(hosts);
	});

	public LatentOreCatalogPayload {
		hosts = Set.copyOf(hosts);
		if (hosts.size() > MAX_HOSTS) {
			throw new IllegalArgumentException("Oversized latent ore catalog: " + hosts.size());
		}
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
