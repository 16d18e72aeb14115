/*
 * Exercises the FTB Teams membership path in three ways: settling captured rosters into saved
 * pools, choosing the authority from a system property and an already established one, and falling
 * back to native membership when a capture fails. Before all tests the class registers ftbteams
 * and ftblibrary with Platform, loads the mod and re-runs MembershipRuntime.init. Afterwards it
 * clears both mods, uninstalls the API and re-runs init, so later test classes see no FTB Teams.
 * The start helper boots a server under a given authority property and returns the runtime's
 * diagnostics.
 */
package com.telvibex.essence_ascendance.team.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.team.*;
import dev.architectury.platform.Platform;
import dev.ftb.mods.ftbteams.api.*;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamManagerEvent;
import dev.ftb.mods.ftbteams.api.fabric.FTBTeamsEvents;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.*;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.*;

/** FTB Teams (the stand-in) is installed for this class only; the runtime rediscovers its providers around it. */
class FtbTeamsMembershipTest {
	/**
	 * Swallows everything printed by loadMod and startServer.
	 */
	private static final PrintStream OUT = new PrintStream(new ByteArrayOutputStream());
	private final UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();

	@BeforeAll
	static void installFtbTeams() throws Exception {
		Platform.setMod("ftbteams", "26.1.2.4");
		Platform.setMod("ftblibrary", "26.1.2.9");
		Main.loadMod(OUT, "main");
		MembershipRuntime.init();
	}

	@AfterAll
	static void removeFtbTeams() {
		Platform.setMod("ftbteams", null);
		Platform.setMod("ftblibrary", null);
		FTBTeamsAPI.install(null);
		MembershipRuntime.init();
	}

	/**
	 * The property is set for one server start only; the finally block clears it even if startup
	 * throws, so it cannot leak into another test.
	 */
	private static String start(String authority) {
		System.setProperty("essence.membershipAuthority", authority);
		try {
			return MembershipRuntime.diagnostics(Main.startServer(true, OUT).server());
		} finally {
			System.clearProperty("essence.membershipAuthority");
		}
	}

	@Test
	void rostersSettleAfterTwoIdenticalCaptures() {
		EssenceSavedData saved = new EssenceSavedData();
		saved.establishMembershipAuthority(MembershipAuthority.FTB_TEAMS);
		MembershipSettlement settlement = new MembershipSettlement(saved);
		TeamManager manager = new TeamManager(null);
		Team alpha = manager.add(new Team("Alpha", a));
		alpha.setRank(b, TeamRank.MEMBER);
		// After one capture the pool is not ready yet: requireReady throws until a second
		// identical capture confirms the roster.
		settlement.observe(FtbTeamsMembershipProvider.captureManager(manager));
		assertThrows(IllegalStateException.class, () -> saved.resolvePool(b).requireReady());
		settlement.observe(FtbTeamsMembershipProvider.captureManager(manager));
		MembershipSnapshot settled = saved.resolvePool(b).requireReady();
		// The settled pool is keyed by authority, kind TEAM and the FTB team's own id; the owner a
		// may MANAGE, while b, ranked MEMBER, may not.
		assertEquals(new PoolId(MembershipAuthority.FTB_TEAMS, PoolId.Kind.TEAM, alpha.getId()), settled.pool());
		assertTrue(settled.allows(a, PoolCapability.MANAGE) && !settled.allows(b, PoolCapability.MANAGE));
		// A changed roster pauses access again until it too is seen twice.
		alpha.setRank(c, TeamRank.OFFICER);
		settlement.observe(FtbTeamsMembershipProvider.captureManager(manager));
		assertThrows(IllegalStateException.class, () -> saved.resolvePool(c).requireReady());
		settlement.observe(FtbTeamsMembershipProvider.captureManager(manager));
		// c was added as OFFICER, and the test expects that rank to carry MANAGE once the changed
		// roster is seen twice.
		assertTrue(saved.resolvePool(c).requireReady().allows(c, PoolCapability.MANAGE));
	}

	@Test
	void authorityFollowsThePropertyAndAnEstablishedOne() {
		// An explicit native property establishes native; an unknown name is reported along with
		// the accepted choices.
		assertTrue(start("native").startsWith("Established native;"));
		assertTrue(start("nobody").contains("Unknown membership authority 'nobody'; use auto, native, ftb_teams"));
		var ready = Map.of(MembershipAuthority.FTB_TEAMS, new ProviderReadiness(ProviderReadiness.Status.AVAILABLE, "1", "ready"));
		// AUTO keeps the established NATIVE authority even though FTB Teams reports AVAILABLE,
		// while an explicit FTB_TEAMS selection only flags that the authority would have to
		// change.
		assertEquals(MembershipAuthority.NATIVE, MembershipAuthority.select(
				MembershipAuthority.Selection.AUTO, MembershipAuthority.NATIVE, ready).authority());
		assertTrue(MembershipAuthority.select(
				MembershipAuthority.Selection.FTB_TEAMS, MembershipAuthority.NATIVE, ready).authorityChangeRequired());
	}

	@Test
	void failingCaptureFallsBackToNativeKeepingOwnership() {
		// No property is set here, and with the mod registered the test expects the start to
		// establish ftb_teams.
		MinecraftServer server = Main.startServer(true, OUT).server();
		assertTrue(MembershipRuntime.diagnostics(server).startsWith("Established ftb_teams;"));
		TeamManager manager = new TeamManager(server);
		FTBTeamsAPI.install(new FTBTeamsAPI.API(manager));
		Team alpha = manager.add(new Team("Alpha", a));
		alpha.setRank(b, TeamRank.MEMBER);
		// Three ticks must be enough for b's pool to settle, as the next assertion requires.
		for (int tick = 0; tick < 3; tick++) server.tickServer();
		EssenceSavedData saved = EssenceSavedData.get(server);
		assertEquals(alpha.getId(), saved.resolvePool(b).requireReady().pool().id());
		// Saving the team data changes no roster, so access stays open.
		FTBTeamsEvents.TEAM_MANAGER.invoker().accept(new TeamManagerEvent.Data(manager, TeamManagerEvent.Action.SAVED));
		assertEquals(alpha.getId(), saved.resolvePool(b).requireReady().pool().id());
		// B also turns up in a second party: the next capture throws, and the team event asks for it.
		manager.add(new Team("Beta", c)).setRank(b, TeamRank.MEMBER);
		// The event carries null data; only the firing matters here.
		FTBTeamsEvents.PLAYER_JOINED_PARTY_TEAM.invoker().accept(new PlayerJoinedPartyTeamEvent.Data(null));
		server.tickServer();
		// After the failing capture the saved authority is NATIVE, yet the pool keeps the last
		// settled roster {a, b} and a's managing rights.
		assertEquals(MembershipAuthority.NATIVE, saved.membershipAuthority());
		MembershipSnapshot kept = saved.resolvePool(b).requireReady();
		assertEquals(Set.of(a, b), Set.copyOf(kept.members()));
		assertTrue(kept.allows(a, PoolCapability.MANAGE) && !kept.allows(b, PoolCapability.MANAGE));
		assertTrue(MembershipRuntime.diagnostics(server).contains("FTB Teams integration failed"));
	}
}
