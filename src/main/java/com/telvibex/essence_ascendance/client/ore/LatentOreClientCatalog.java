package com.telvibex.essence_ascendance.client.ore;

import com.telvibex.essence_ascendance.network.LatentOreCatalogPayload;

import dev.architectury.networking.NetworkManager;

import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * The latent ore hosts the server sent; latent ore takes the look of these hosts only.
 */
public final class LatentOreClientCatalog {
	private static volatile Set<Identifier> hosts = Set.of();
	private static boolean initialized;

	private LatentOreClientCatalog() {
	}

	public static void init() {
		if (initialized) {
			return;
		}
		NetworkManager.registerReceiver(NetworkManager.Side.S2C, LatentOreCatalogPayload.TYPE, LatentOreCatalogPayload.CODEC,
				(payload, context) -> context.queue(() -> hosts = payload.hosts()));
		initialized = true;
	}

	static boolean contains(Identifier host) {
		return hosts.contains(host);
	}
}
