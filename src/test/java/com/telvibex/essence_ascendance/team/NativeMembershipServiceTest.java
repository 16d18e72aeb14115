package com.telvibex.essence_ascendance.team;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import java.util.*;
import org.junit.jupiter.api.Test;

class NativeMembershipServiceTest {
	@Test
	void approvalRefusesAMovedRevisionUntilTheRequestIsRestamped() {
		EssenceSavedData saved = new EssenceSavedData();
		saved.establishMembershipAuthority(MembershipAuthority.NATIVE);
		MembershipPublication.publish(saved, NativeMembershipService.READY, List.of());
		NativeMembershipService teams = saved.nativeMembership();
		UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
		PoolId alpha = teams.create(a, "Alpha");
		UUID token = teams.request(b, alpha, true).token();
		// Alpha's roster moves by a publication the service did not make, so the request's stamp is behind.
		List<UUID> grown = List.of(a, c);
		MembershipPublication.publish(saved, NativeMembershipService.READY,
				List.of(new MembershipRoster(alpha, grown, MembershipPolicy.grants(grown, Set.of(a)))));
		assertEquals("Stale request; applicant must cancel and request again",
				assertThrows(IllegalStateException.class, () -> teams.decide(a, token, true)).getMessage());
		// Listing re-stamps a move of the target alone; the approval then goes through.
		assertEquals(token, teams.requests(a).getFirst().token());
		teams.decide(a, token, true);
		assertEquals(Set.of(a, b, c), Set.copyOf(saved.resolvePool(b).requireReady().members()));
	}
}
