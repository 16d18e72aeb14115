/*
 * Checks FeedbackStateCursor.accept, whose third and fourth arguments are judged within one owner
 * and world pair; the fifth is true for a present snapshot and false for a terminal one.
 */
package com.telvibex.essence_ascendance.audio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FeedbackStateCursorTest {
	private final FeedbackStateCursor cursor = new FeedbackStateCursor();
	private final Object owner = new Object(), world = new Object();

	@Test
	void revisionsMustRiseWithinOneScope() {
		// The third argument must rise strictly within one scope: 5 is accepted, 5 again and 4 are
		// refused, and 6 is accepted.
		assertTrue(cursor.accept(owner, world, 5, 1, true));
		assertFalse(cursor.accept(owner, world, 5, 2, true));
		assertFalse(cursor.accept(owner, world, 4, 2, true));
		assertTrue(cursor.accept(owner, world, 6, 1, true));
	}

	@Test
	void earlierGenerationIsStale() {
		assertTrue(cursor.accept(owner, world, 1, 5, true));
		// A fourth argument falling from 5 to 4 is refused although the third rose.
		assertFalse(cursor.accept(owner, world, 2, 4, true));
	}

	@Test
	void terminalBlocksItsGenerationFromReturning() {
		cursor.accept(owner, world, 1, 5, true);
		// A terminal call with fourth value 0 is accepted; afterwards the earlier fourth value 5
		// is refused and 6 is accepted.
		assertTrue(cursor.accept(owner, world, 2, 0, false));
		assertFalse(cursor.accept(owner, world, 3, 5, true));
		assertTrue(cursor.accept(owner, world, 4, 6, true));
	}

	@Test
	void newOwnerOrWorldStartsAfresh() {
		cursor.accept(owner, world, 10, 5, true);
		// A different world, or a different owner and world, is accepted with low values.
		assertTrue(cursor.accept(owner, new Object(), 1, 1, true));
		assertTrue(cursor.accept(new Object(), new Object(), 1, 1, true));
	}

	@Test
	void refusedPresentSnapshotLeavesTheScope() {
		cursor.accept(owner, world, 5, 3, true);
		// A present snapshot with fourth value 0 in a new world is refused, and a repeat of the
		// original world's values is refused after it.
		assertFalse(cursor.accept(owner, new Object(), 1, 0, true));
		assertFalse(cursor.accept(owner, world, 5, 3, true));
	}
}
