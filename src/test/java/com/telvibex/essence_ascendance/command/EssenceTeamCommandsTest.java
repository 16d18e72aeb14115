/*
 * Exercises the essence team and admin membership commands end to end on a started server. Each
 * command's replies are captured and searched for known phrases. Pool ids and request tokens are
 * read straight from EssenceSavedData, because the commands take them as arguments. The first test
 * walks one team through its whole life, from creation to disbanding, in order. The second runs
 * the admin membership steps against an already established native authority.
 */
package com.telvibex.essence_ascendance.command;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class EssenceTeamCommandsTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private String run(MinecraftServer server, ServerPlayer player, String line) {
		out.reset();
		server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), line);
		return out.toString();
	}

	/**
	 * Resolves the player's pool through the saved data. orElseThrow fails the test when the
	 * player has no pool snapshot.
	 */
	private UUID pool(MinecraftServer server, ServerPlayer player) {
		return EssenceSavedData.get(server).resolvePool(player.getUUID()).snapshot().orElseThrow().pool().id();
	}

	@Test
	void teamCommandPathsThroughTheEssenceRoot() throws Exception {
		Main host = Main.start(false, new PrintStream(out));
		MinecraftServer server = host.server();
		ServerPlayer a = host.join("Ann"), b = host.join("Bea");
		// The empty quoted name and the 81-character name both fall outside the 1..80 bound and
		// get the same refusal.
		assertTrue(run(server, a, "/essence team create \"\"").contains("Team name must contain 1..80 characters"));
		assertTrue(run(server, a, "/essence team create " + "x".repeat(81)).contains("Team name must contain 1..80 characters"));
		assertTrue(run(server, a, "/essence team create Alpha").contains("Team Alpha created"));
		assertTrue(run(server, a, "/essence team").contains("Manager: Ann"));
		UUID alpha = pool(server, a);
		// Bea applies to Alpha by its pool id, in share-stored mode.
		assertTrue(run(server, b, "/essence team request " + alpha + " share-stored").contains("Join request sent"));
		String requests = run(server, a, "/essence team requests");
		assertTrue(requests.contains("Pending requests: 1") && requests.contains("Applicant: Bea"), requests);
		// The token is not printed in a form the test parses, so it is read from Ann's pending
		// requests. There is exactly one request, hence getFirst.
		UUID token = EssenceSavedData.get(server).nativeMembership().requests(a.getUUID()).getFirst().token();
		// The applicant cannot approve their own request; only the owner decides.
		assertTrue(run(server, b, "/essence team approve " + token).contains("Only the team owner may decide"));
		assertTrue(run(server, a, "/essence team approve " + token).contains("Request approved"));
		assertTrue(run(server, b, "/essence team").contains("Pool: Alpha"));
		// Bea is now a member but not the manager, so disbanding is refused.
		assertTrue(run(server, b, "/essence team disband").contains("Management required"));
		assertTrue(run(server, a, "/essence team transfer " + b.getUUID()).contains("Team ownership transferred to Bea"));
		assertTrue(run(server, a, "/essence team").contains("Manager: Bea"));
		// Once ownership has moved, the new owner can remove the former owner, who then no longer
		// sees the pool.
		assertTrue(run(server, b, "/essence team remove " + a.getUUID()).contains("Ann was removed from the team"));
		assertFalse(run(server, a, "/essence team").contains("Pool: Alpha"));
		assertTrue(run(server, b, "/essence team disband").contains("Team disbanded"));
		// This server was started with false, and the admin status must not reveal the established
		// authority.
		String refused = run(server, b, "/essence admin membership status");
		assertFalse(refused.contains("Established"), refused);
	}

	@Test
	void adminMembershipCommandsCallTheRuntime() throws Exception {
		// Started with true so the admin branch is reachable.
		Main host = Main.start(true, new PrintStream(out));
		MinecraftServer server = host.server();
		ServerPlayer op = host.join("Op");
		assertTrue(run(server, op, "/essence admin membership status").contains("Established native;"));
		// The order matters. Native is already established, so prepare is refused. Auto lacks an
		// explicit provider id. Activate with a random id finds nothing prepared. Cancel keeps the
		// persisted authority.
		assertTrue(run(server, op, "/essence admin membership prepare native").contains("Authority already established; use reconcile"));
		assertTrue(run(server, op, "/essence admin membership prepare auto").contains("Activation requires a stable explicit provider ID"));
		assertTrue(run(server, op, "/essence admin membership activate " + UUID.randomUUID()).contains("No activation prepared"));
		assertTrue(run(server, op, "/essence admin membership reconcile").contains("Reconciliation requested for native"));
		assertTrue(run(server, op, "/essence admin membership cancel").contains("Persisted authority retained; reconciliation resumes"));
	}
}
