/*
 * Checks that world visual events survive their payload codec, and how named feedback cues reach
 * players. A world cue goes to players within range of its position, and a player cue goes only to
 * that player. Cues that are unknown, or used in the wrong scope, send nothing. Received payloads
 * are read back from each player's network inbox.
 */
package com.telvibex.essence_ascendance.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvibex.essence_ascendance.visual.transientfx.SemanticVisualColor;
import com.telvibex.essence_ascendance.visual.transientfx.TransientVisualIds;
import com.telvibex.essence_ascendance.visual.transientfx.VisualIntensity;
import com.telvibex.essence_ascendance.visual.transientfx.WorldVisualEvent;

import dev.architectury.networking.NetworkManager;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class FeedbackDispatchTest {
	@Test
	void payloadRoundTripsThroughItsCodecWithAndWithoutTarget() {
		// Covers the case with a null target and the case with one, since the codec must handle
		// both.
		for (Vec3 target : new Vec3[] {null, new Vec3(0, 1, 0)}) {
			WorldVisualEventPayload payload = new WorldVisualEventPayload(new WorldVisualEvent(
					TransientVisualIds.WORLD_IMPACT_PULSE, Identifier.withDefaultNamespace("overworld"), new Vec3(1.5, 2, -3),
					4, -1, target, new Vec3(0, 0, 1), .25F, .5F, VisualIntensity.MICRO, SemanticVisualColor.RESONANT,
					6, -9L, 1F, 2F), 11L, 22L, 8.0);
			RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
			WorldVisualEventPayload.CODEC.encode(buffer, payload);
			assertEquals(payload, WorldVisualEventPayload.CODEC.decode(buffer));
			// No bytes may be left in the buffer, so the decoder read exactly what was encoded.
			assertEquals(0, buffer.readableBytes());
		}
	}

	@Test
	void worldCueReachesPlayersInRadiusAndPlayerCueOnlyItsOwnPlayer() {
		// The dispatch is set up before any cue is sent.
		TransientVisualDispatch.init();
		MinecraftServer server = new MinecraftServer();
		// Near stands 10 blocks from the origin and Far stands 17 blocks away.
		ServerPlayer near = join(server, "Near", 10), far = join(server, "Far", 17);
		FeedbackDispatch.world(server.overworld(), "world.impact_pulse", Vec3.ZERO);
		FeedbackDispatch.world(server.overworld(), "interface.acknowledge", Vec3.ZERO);
		FeedbackDispatch.player(far, "interface.denied");
		FeedbackDispatch.player(far, "world.impact_pulse");
		FeedbackDispatch.player(far, "no.such_cue");
		assertEquals(TransientVisualIds.WORLD_IMPACT_PULSE, event(near, 0).recipeId());
		// Near gets only the impact pulse, so the interface cue does nothing as a world cue. Far
		// gets neither world cue, so the radius lies between 10 and 17.
		assertEquals(1, events(near).size());
		// Far's one event is interface.denied. The world cue sent as a player cue and the unknown
		// cue produce nothing.
		assertEquals(1, events(far).size());
		assertEquals("essence_ascendance:interface.denied", event(far, 0).recipeId().toString());
		// A player cue names its own player's entity as the source.
		assertEquals(far.getId(), event(far, 0).sourceEntityId());
	}

	/**
	 * Creates a player with no permissions and output discarded, places it on the x axis at the
	 * given distance from the origin, and joins it to the server.
	 */
	private static ServerPlayer join(MinecraftServer server, String name, double x) {
		ServerPlayer player = new ServerPlayer(server, server.overworld(), name, PermissionSet.NO_PERMISSIONS,
				new PrintStream(OutputStream.nullOutputStream()));
		player.setPos(x, 0, 0);
		server.join(player);
		return player;
	}

	/**
	 * Keeps only the visual event payloads, in the order they arrived in the player's inbox.
	 */
	private static List<WorldVisualEvent> events(ServerPlayer player) {
		return NetworkManager.inbox(player).stream().filter(WorldVisualEventPayload.class::isInstance)
				.map(p -> ((WorldVisualEventPayload) p).event()).toList();
	}

	private static WorldVisualEvent event(ServerPlayer player, int index) {
		return events(player).get(index);
	}
}
