/*
 * Checks that MembershipPolicy.grants gives a listed manager every PoolCapability and a plain
 * member all but those needed by REBIND and BREAK, and that a manager who is not on the roster
 * raises IllegalArgumentException.
 */
package com.telvibex.essence_ascendance.team;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.machine.MachineAction;
import java.util.*;
import org.junit.jupiter.api.Test;

class MembershipPolicyTest {
	private final UUID manager = UUID.randomUUID(), member = UUID.randomUUID();

	@Test
	void membersMayDoEverythingButRebindAndBreak() {
		Map<UUID, Set<PoolCapability>> grants = MembershipPolicy.grants(List.of(manager, member), Set.of(manager));
		assertEquals(EnumSet.allOf(PoolCapability.class), grants.get(manager));
		EnumSet<MachineAction> denied = EnumSet.noneOf(MachineAction.class);
		// An action counts as denied when the member's grant set lacks the capability that action
		// carries.
		for (MachineAction action : MachineAction.values()) if (!grants.get(member).contains(action.capability)) denied.add(action);
		assertEquals(EnumSet.of(MachineAction.REBIND, MachineAction.BREAK), denied);
	}

	@Test
	void managerOutsideTheRosterIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> MembershipPolicy.grants(List.of(member), Set.of(manager)));
	}
}
