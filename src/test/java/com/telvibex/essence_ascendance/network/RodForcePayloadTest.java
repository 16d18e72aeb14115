/*
 * Checks when a rod force payload is sent to a player. A sound force reaches the inbox, but it is
 * skipped while the player is hurt-marked, and a NaN or oversized force throws.
 */
package com.telvibex.essence_ascendance.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.architectury.networking.NetworkManager;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class RodForcePayloadTest {
	@Test
	void forceReachesTheClientUnlessHurtMarkedAndInvalidForceIsRefused() {
		RodForcePayload.init();
		MinecraftServer server = new MinecraftServer();
		ServerPlayer player = new ServerPlayer(server, server.overworld(), "Rod", PermissionSet.NO_PERMISSIONS,
				new PrintStream(OutputStream.nullOutputStream()));
		RodForcePayload.send(player, 7, 8, new Vec3(0.5, 1.25, -2.0));
		// While hurtMarked is set, the second force is not sent, so the inbox keeps only the
		// first.
		player.hurtMarked = true;
		RodForcePayload.send(player, 7, 8, new Vec3(9.0, 9.0, 9.0));
		player.hurtMarked = false;
		assertThrows(IllegalArgumentException.class, () -> RodForcePayload.send(player, 1, 2, new Vec3(Double.NaN, 0, 0)));
		// Both invalid forces throw and leave nothing in the inbox.
		assertThrows(IllegalArgumentException.class, () -> RodForcePayload.send(player, 1, 2, new Vec3(2e6, 0, 0)));
		// The payload also carries the player's dimension, which is the overworld here.
		assertEquals(List.of(new RodForcePayload(Identifier.withDefaultNamespace("overworld"), 7, 8, new Vec3(0.5, 1.25, -2.0))),
				NetworkManager.inbox(player));
	}
}
