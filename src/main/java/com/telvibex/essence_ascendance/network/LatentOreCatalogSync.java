/*
 * Sends each joining player the set of host identifiers chosen by PrimarySubstrateDiscovery, and
 * remembers per player what was last sent so an unchanged set is not sent again. init wires the
 * payload type and the join, quit and server lifecycle hooks once; send does the per-player check
 * and delivery.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.worldgen.PrimarySubstrateDiscovery;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class LatentOreCatalogSync {
	/**
	 * Guards init so that repeated calls do not register the hooks twice.
	 */
	private static boolean initialized;
	/**
	 * Last set sent to each player; entries are dropped on quit and wiped when the server stops.
	 */
	private static final Map<ServerPlayer, Set<Identifier>> SENT = new WeakHashMap<>();

	private LatentOreCatalogSync() {
	}

	public static void init() {
		if (initialized) {
			return;
		}
		if (Platform.getEnvironment() == Env.SERVER) {
			NetworkManager.registerS2CPayloadType(LatentOreCatalogPayload.TYPE, LatentOreCatalogPayload.CODEC);
		}
		PlayerEvent.PLAYER_JOIN.register(LatentOreCatalogSync::send);
		PlayerEvent.PLAYER_QUIT.register(SENT::remove);
		// Resolve the host selection as soon as the server is up.
		LifecycleEvent.SERVER_STARTED.register(PrimarySubstrateDiscovery::selectedHostIds);
		LifecycleEvent.SERVER_STOPPED.register(server -> SENT.clear());
		initialized = true;
	}

	public static void send(ServerPlayer player) {
		if (!NetworkManager.canPlayerReceive(player, LatentOreCatalogPayload.TYPE)) {
			return;
		}
		var hosts = PrimarySubstrateDiscovery.selectedHostIds(player.level().getServer());
		// On a first join get returns null and equals(null) is false, so the set is sent; a later
		// call with an equal set returns here.
		if (hosts.equals(SENT.get(player))) {
			return;
		}
		NetworkManager.sendToPlayer(player, new LatentOreCatalogPayload(hosts));
		// Recorded only after the send, so a player who cannot receive is never marked as sent.
		SENT.put(player, hosts);
	}
}
