/*
 * Checks the ascension handoff gate: after begin with a starting tier, ready turns true only once
 * an accepted acknowledgement is in place and a snapshot arrives with the flag set, a revision of
 * at least the acknowledged one, and a non-empty tier other than the starting one.
 */
package com.telvibex.essence_ascendance.client.nexus;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NexusAscensionHandoffTest {
	private final NexusAscensionHandoff handoff = new NexusAscensionHandoff();

	NexusAscensionHandoffTest() { handoff.begin("latent"); }

	@Test
	void readyOnceAcknowledgedSnapshotShowsANewTier() {
		assertFalse(handoff.ready(true, 5, "dormant"));
		handoff.acknowledge(true, true, 5);
		// Revision 4 is below the acknowledged 5 and is refused, while 5 passes.
		assertFalse(handoff.ready(true, 4, "dormant"));
		assertFalse(handoff.ready(true, 5, "latent"));
		assertFalse(handoff.ready(true, 5, ""));
		assertFalse(handoff.ready(false, 5, "dormant"));
		assertTrue(handoff.ready(true, 5, "dormant"));
	}

	@Test
	void rejectedAcknowledgementOrNewBeginResets() {
		handoff.acknowledge(true, true, 5);
		// A rejected acknowledgement clears the earlier accepted one, so even revision 9 is not
		// ready.
		handoff.acknowledge(true, false, 6);
		assertFalse(handoff.ready(true, 9, "dormant"));
		handoff.acknowledge(true, true, 5);
		// Calling begin again also drops the accepted acknowledgement.
		handoff.begin("latent");
		assertFalse(handoff.ready(true, 9, "dormant"));
	}
}
