/*
 * Checks FeedbackReceipts, which holds expected owner, key and request entries, each of which
 * accept consumes at most once.
 */
package com.telvibex.essence_ascendance.audio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FeedbackReceiptsTest {
	private final FeedbackReceipts receipts = new FeedbackReceipts();
	private final Object owner = new Object();

	@Test
	void expectedRequestIsAcceptedOnce() {
		receipts.expect(owner, 1, 7);
		// A wrong request number is refused and leaves the expected one in place.
		assertFalse(receipts.accept(owner, 1, 8));
		assertTrue(receipts.accept(owner, 1, 7));
		assertFalse(receipts.accept(owner, 1, 7));
	}

	@Test
	void otherOwnerIsRefusedAndConsumesTheRequest() {
		receipts.expect(owner, 1, 7);
		// A call from the wrong owner is refused and also removes the entry, so the true owner is
		// refused afterwards.
		assertFalse(receipts.accept(new Object(), 1, 7));
		assertFalse(receipts.accept(owner, 1, 7));
	}

	@Test
	void oldestRequestIsEvictedBeyondThirtyTwo() {
		// Thirty-three expectations, 0 to 32, are one more than fit, so only the oldest, 0, is
		// dropped.
		for (int i = 0; i <= 32; i++) receipts.expect(owner, 1, i);
		assertFalse(receipts.accept(owner, 1, 0));
		assertTrue(receipts.accept(owner, 1, 32));
		assertTrue(receipts.accept(owner, 1, 1));
	}

	@Test
	void forgetDropsOnlyThatOwnersRequests() {
		Object other = new Object();
		receipts.expect(owner, 1, 1);
		receipts.expect(other, 1, 2);
		// Only owner's entry goes, leaving a size of one.
		receipts.forget(owner);
		assertEquals(1, receipts.size());
		assertTrue(receipts.accept(other, 1, 2));
	}
}
