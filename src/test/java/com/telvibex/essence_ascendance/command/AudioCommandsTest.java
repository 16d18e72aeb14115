/*
 * Drives the audio debug commands through a started server and its command dispatcher. Output goes
 * to a captured stream, and sent packets land in the player's inbox. The tests cover play, help,
 * refusals, operator gating and tab completion. The last test builds the client-side completion
 * tree on its own dispatcher and checks it offers interface cues that the server's completion
 * leaves out.
 */
package com.telvibex.essence_ascendance.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import com.telvibex.essence_ascendance.client.audio.AudioDevelopment;
import com.telvibex.essence_ascendance.network.WorldVisualEventPayload;

import dev.architectury.networking.NetworkManager;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class AudioCommandsTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * Clears the captured output before running, so the returned text holds only this command's
	 * replies.
	 */
	private String run(MinecraftServer server, ServerPlayer player, String line) {
		out.reset();
		server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), line);
		return out.toString();
	}

	@Test
	void debugAudioHelpPlayAndRefusalsThroughTheEssenceRoot() throws Exception {
		// Started with true here, whereas the permission test passes false and expects no payload
		// to be sent.
		Main host = Main.start(true, new PrintStream(out));
		MinecraftServer server = host.server();
		ServerPlayer player = host.join("AudioOp");
		String help = run(server, player, "/essence debug audio");
		assertTrue(help.contains("/essence debug audio play <semantic>"), help);
		// The bare command and the help subcommand must print exactly the same text.
		assertEquals(help, run(server, player, "/essence debug audio help"));
		assertTrue(run(server, player, "/essence debug audio play interface.acknowledge").contains("Requested cue essence_ascendance:interface.acknowledge"));
		// A successful play request must leave a WorldVisualEventPayload as the latest packet sent
		// to the player.
		assertTrue(NetworkManager.inbox(player).getLast() instanceof WorldVisualEventPayload);
		assertTrue(run(server, player, "/essence debug audio play no.such").contains("Unknown audio cue: no.such"));
		// Interface cues are refused by the server's play command rather than reported as unknown.
		assertTrue(run(server, player, "/essence debug audio play ui.press").contains("is an interface cue"));
		// The trailing space puts the cursor on the cue argument, so the suggestions are the cue
		// ids. The server list must include denied but not ui.press.
		var parse = server.getCommands().getDispatcher().parse("essence debug audio play ", new CommandSourceStack(server, player));
		List<String> ids = server.getCommands().getDispatcher().getCompletionSuggestions(parse).get().getList().stream().map(Suggestion::getText).toList();
		assertTrue(ids.contains("essence_ascendance:interface.denied") && !ids.contains("essence_ascendance:ui.press"), ids.toString());
	}

	@Test
	void debugToolsNeedOperatorPermission() throws Exception {
		Main host = Main.start(false, new PrintStream(out));
		ServerPlayer player = host.join("AudioGuest");
		run(host.server(), player, "/essence debug audio play interface.acknowledge");
		assertFalse(NetworkManager.inbox(player).stream().anyMatch(WorldVisualEventPayload.class::isInstance));
	}
	@Test
	void theClientTreeCompletesAuditionsWithInterfaceCuesTheServerLeavesOut() throws Exception {
		// The server is started only for setup; the completion tree uses a fresh dispatcher with a
		// plain Object source.
		Main.start(false, new PrintStream(out));
		CommandDispatcher<Object> tree = new CommandDispatcher<>();
		AudioDevelopment.installCompletions(tree);
		List<String> ids = tree.getCompletionSuggestions(tree.parse("essence audio audition ", new Object())).get().getList().stream().map(Suggestion::getText).toList();
		assertTrue(ids.contains("essence_ascendance:ui.press"), ids.toString());
	}
}
