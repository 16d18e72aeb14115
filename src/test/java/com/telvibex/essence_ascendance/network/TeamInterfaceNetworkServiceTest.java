/*
 * Runs team actions through the menus opened from a placed crucible. Each action echoes the menu
 * id, receipt, view and page of the newest team payload sent to the player. The test covers
 * creating a team, requesting access from outside the pool, approving the request, transferring
 * and leaving. It also checks that a stale receipt or a foreign menu id is turned away, and that a
 * far page is clamped.
 */
package com.telvibex.essence_ascendance.network;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.team.TeamMenu;
import dev.architectury.networking.NetworkManager;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class TeamInterfaceNetworkServiceTest {
	private Main host;

	/**
	 * Returns the newest team payload in the player's inbox, and fails if there is none.
	 */
	private TeamInterfacePayload last(ServerPlayer player) {
		return (TeamInterfacePayload) NetworkManager.inbox(player).reversed().stream()
				.filter(TeamInterfacePayload.class::isInstance).findFirst().orElseThrow();
	}

	/**
	 * Ticks four times, finds the control with the given label key, and sends it with the shown
	 * menu id, receipt, view and page. It fails when the label is not offered and returns the
	 * newest payload after the action.
	 */
	private TeamInterfacePayload act(ServerPlayer player, String label, String input) {
		for (int tick = 0; tick < 4; tick++) host.server().tickServer();
		TeamInterfacePayload shown = last(player);
		int index = shown.controls().stream().map(c -> c.label().key()).toList().indexOf("gui.essence_ascendance.team." + label);
		assertTrue(index >= 0, label + " not offered: " + shown);
		send(player, new TeamInterfaceActionPayload(shown.menuId(), shown.receipt(), index, shown.view(), shown.page(), input));
		return last(player);
	}

	/**
	 * Sends as if from that player's client, then ticks once so the server handles the payload.
	 */
	private void send(ServerPlayer player, TeamInterfaceActionPayload payload) {
		NetworkManager.setClientPlayer(player);
		NetworkManager.sendToServer(payload);
		host.server().tickServer();
	}

	@Test
	void actionsFromTheRealMenusWithReceiptMenuAndPageGuards() throws Exception {
		host = Main.start(false, new PrintStream(new ByteArrayOutputStream()));
		ServerPlayer a = host.join("IfA"), b = host.join("IfB");
		host.handle("IfA", "place 1 0 1 essence_ascendance:essence_crucible");
		EssenceCrucibleBlockEntity crucible = (EssenceCrucibleBlockEntity) host.server().overworld().getBlockEntity(new BlockPos(1, 0, 1));
		a.openMenu(crucible);
		// OPEN with an all-zero receipt asks for the first view of the menu that is open.
		send(a, new TeamInterfaceActionPayload(a.containerMenu.containerId, new UUID(0, 0), TeamInterfaceActionPayload.OPEN, 0, 0, ""));
		TeamInterfacePayload main = last(a);
		assertEquals("gui.essence_ascendance.team.playing_solo", main.lines().getFirst().key());
		// A stale receipt and another menu's id are both turned away.
		send(a, new TeamInterfaceActionPayload(main.menuId(), UUID.randomUUID(), 0, 0, 0, "Stale"));
		send(a, new TeamInterfaceActionPayload(main.menuId() + 1, main.receipt(), 0, 0, 0, "Other"));
		// The pool is still solo, so neither rejected action took effect.
		assertTrue(EssenceSavedData.get(host.server()).resolvePool(a.getUUID()).snapshot().orElseThrow().isSoloFor(a.getUUID()));
		TeamInterfacePayload team = act(a, "create", "Alpha");
		assertEquals("gui.essence_ascendance.team.your_team", team.lines().getFirst().key());
		assertEquals("Alpha", team.lines().getFirst().arguments().getFirst());
		// B, outside the crucible's pool, gets the access view with a request for access.
		TeamInterfaceNetworkService.openRestricted(b, crucible);
		assertInstanceOf(TeamMenu.class, b.containerMenu);
		act(b, "request_access", "");
		assertTrue(last(b).lines().stream().anyMatch(t -> t.key().startsWith("gui.essence_ascendance.team.pending_")), last(b).toString());
		// A pages the requests view (one page; a far page is clamped), approves, and B is in.
		act(a, "requests_count", "");
		TeamInterfacePayload requests = last(a);
		// Asks for page 5 of a requests view that has only one page; the reply is page 0.
		send(a, new TeamInterfaceActionPayload(requests.menuId(), requests.receipt(), TeamInterfaceActionPayload.REQUEST, 2, 5, ""));
		assertEquals(0, last(a).page());
		act(a, "approve_request", "");
		// B may now use the crucible, so the approval put B in A's pool.
		assertTrue(crucible.authorize(b, com.telvibex.essence_ascendance.machine.MachineAction.USE));
		act(a, "back", "");
		act(a, "manage", "");
		act(a, "transfer", "");
		// After transfer, leave is the first control offered.
		assertEquals("gui.essence_ascendance.team.leave", last(a).controls().getFirst().label().key());
		act(a, "leave", "");
		// Leaving puts A back in a solo pool.
		assertTrue(EssenceSavedData.get(host.server()).resolvePool(a.getUUID()).snapshot().orElseThrow().isSoloFor(a.getUUID()));
	}
}
