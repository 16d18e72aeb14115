/*
 * Checks the switch away from a failed provider. Saved data under the provider authority
 * reconciles one ready two-member team, in which only the owner holds grants. Activating the
 * fallback moves the authority to native and rebuilds the team as a native pool.
 */
package com.telvibex.essence_ascendance.team;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import java.util.*;
import org.junit.jupiter.api.Test;

class MembershipFallbackTest {
	private final UUID owner = UUID.randomUUID(), member = UUID.randomUUID();

	@Test
	void failedProviderTeamBecomesNativeWithItsOwner() {
		EssenceSavedData saved = new EssenceSavedData();
		saved.establishMembershipAuthority(MembershipAuthority.FTB_TEAMS);
		PoolId team = new PoolId(MembershipAuthority.FTB_TEAMS, PoolId.Kind.TEAM, UUID.randomUUID());
		List<UUID> roster = List.of(owner, member);
		// The readiness is available and the snapshot is tagged 1L, so reconcile has a ready team
		// for the fallback to convert.
		saved.reservoirs().reconcile(new ProviderReadiness(ProviderReadiness.Status.AVAILABLE, "1", "ready"), 1L,
				List.of(new MembershipSnapshot(team, roster, MembershipPolicy.grants(roster, Set.of(owner)), 1L, 1L)));
		MembershipFallback.activate(saved, "FTB Teams failed");
		MembershipSnapshot now = saved.resolvePool(member).requireReady();
		assertEquals(MembershipAuthority.NATIVE, saved.membershipAuthority());
		// The provider pool id maps to a native team pool with the same id as the recovered one.
		// Members come back sorted, only the owner may manage, and the pool's name starts with
		// "Recovered team".
		assertEquals(new PoolId(MembershipAuthority.NATIVE, PoolId.Kind.TEAM, now.pool().id()), saved.remapFallbackPool(team));
		assertEquals(roster.stream().sorted().toList(), now.members());
		assertTrue(now.allows(owner, PoolCapability.MANAGE) && !now.allows(member, PoolCapability.MANAGE));
		assertTrue(saved.nativeMembership().name(now.pool()).startsWith("Recovered team"));
		// Activating the fallback a second time, once the authority is already native, throws
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> MembershipFallback.activate(saved, "again"));
	}
}
