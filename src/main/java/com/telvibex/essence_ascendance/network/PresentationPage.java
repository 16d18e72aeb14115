/*
 * Page arithmetic for entries split into fixed-size pages.
 */
package com.telvibex.essence_ascendance.network;

public final class PresentationPage {
	private PresentationPage() {}

	public static int start(int entries, int page, int pageSize) {
		if (entries < 0 || page < 0 || pageSize < 1) {
			throw new IllegalArgumentException("Invalid page");
		}
		// The long product cannot overflow; page 3 of size 10 over 25 entries gives 25.
		return (int) Math.min(entries, (long) page * pageSize);
	}

	public static int pages(int entries, int pageSize) {
		if (entries < 0 || pageSize < 1) {
			throw new IllegalArgumentException("Invalid page");
		}
		// Ceiling division with a minimum of one: 25 entries by 10 gives 3 pages, and 0 entries
		// gives 1.
		return (int) Math.max(1, (entries + (long) pageSize - 1) / pageSize);
	}
}
