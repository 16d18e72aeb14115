/*
 * Checks the page arithmetic: the start index is clamped to the entry count even when page times
 * size would overflow int, and the page count rounds up but is never below 1.
 */
package com.telvibex.essence_ascendance.network;

import static com.telvibex.essence_ascendance.network.PresentationPage.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PresentationPageTest {
	@Test
	void startIsClampedToEntriesWithoutOverflow() {
		assertEquals(10, start(25, 1, 10));
		// Page 3 of size 10 would start at 30, so it is clamped to the 25 entries.
		assertEquals(25, start(25, 3, 10));
		// The product of MAX_VALUE and MAX_VALUE would overflow int, and it still clamps to 10.
		assertEquals(10, start(10, Integer.MAX_VALUE, Integer.MAX_VALUE));
	}

	@Test
	void pagesRoundUpWithAtLeastOne() {
		assertEquals(1, pages(0, 10));
		assertEquals(2, pages(20, 10));
		assertEquals(3, pages(21, 10));
		assertEquals(1, pages(Integer.MAX_VALUE, Integer.MAX_VALUE));
	}

	@Test
	void invalidArgumentsThrow() {
		assertThrows(IllegalArgumentException.class, () -> start(-1, 0, 1));
		assertThrows(IllegalArgumentException.class, () -> start(1, -1, 1));
		assertThrows(IllegalArgumentException.class, () -> pages(1, 0));
	}
}
