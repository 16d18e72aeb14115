/*
 * Tests CommittedReceiptWindow.accept, which takes an actor, an action id, the receipt tick and
 * the current tick. A receipt for an actor and action is accepted once and then blocks repeats
 * until it leaves a 200-tick window. Ticks out of range, negative ticks, blank ids, ids over 256
 * characters and a full window are all refused.
 */
package com.telvibex.essence_ascendance.gameplay;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import org.junit.jupiter.api.Test;

class CommittedReceiptWindowTest {
	private final CommittedReceiptWindow window = new CommittedReceiptWindow();
	private final UUID actor = UUID.randomUUID();

	@Test
	void acceptsEachActionOnceUntilItExpires() {
		assertTrue(window.accept(actor, "x", 0, 0));
		// A repeat on tick 199 is still inside the window. Another actor may use the same id, and
		// on tick 200 the old receipt has expired, so a new one is taken.
		assertFalse(window.accept(actor, "x", 0, 199));
		assertTrue(window.accept(UUID.randomUUID(), "x", 0, 199));
		assertTrue(window.accept(actor, "x", 150, 200));
	}

	@Test
	void refusesCommitsOutsideTheWindow() {
		// For tick 10, commits on 9 and 210 fall outside and 209 is the last accepted.
		assertFalse(window.accept(actor, "a", 10, 9));
		assertFalse(window.accept(actor, "b", 10, 210));
		assertTrue(window.accept(actor, "c", 10, 209));
		assertFalse(window.accept(actor, "d", -1, 0));
		assertFalse(window.accept(actor, " ", 0, 0));
		assertFalse(window.accept(actor, "x".repeat(257), 0, 0));
	}

	@Test
	void rewoundClockDropsReceiptsFromTheFuture() {
		assertTrue(window.accept(actor, "x", 100, 100));
		// The clock runs back to 60, so the receipt from tick 100 now lies in the future and is
		// dropped, leaving one receipt.
		assertTrue(window.accept(actor, "x", 50, 60));
		assertEquals(1, window.size());
	}

	@Test
	void fullWindowRefusesNewReceipts() {
		for (int i = 0; i < CommittedReceiptWindow.MAX_RECEIPTS; i++) assertTrue(window.accept(actor, "a" + i, 0, 0));
		assertFalse(window.accept(actor, "extra", 0, 0));
	}
}
