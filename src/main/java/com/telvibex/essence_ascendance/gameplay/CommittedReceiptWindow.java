/*
 * Remembers actor and action pairs so each pair is accepted at most once while its committed tick
 * lies within 200 ticks of now. The receipts map answers duplicate lookups. byTick indexes the
 * same keys by committed tick, so expired ticks can be taken off the front and ticks ahead of the
 * clock off the back.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Server-owned receipt accepting each actor action at most once within
 * its lifetime window, measured from the caller's committed tick.
 */
public final class CommittedReceiptWindow {
	public static final int MAX_RECEIPTS = 4_096;
	public static final long LIFETIME_TICKS = 200L;
	private record Key(UUID actor, String action) {}
	private final Map<Key, Long> receipts = new HashMap<>();
	private final TreeMap<Long, Set<Key>> byTick = new TreeMap<>();

	/**
	 * For example, with now 500 a committed tick of 300 is refused and 301 is accepted. Expiry
	 * drops every tick at or below now minus 200, as well as ticks above now. When the window
	 * already holds 4,096 receipts, a new one is refused instead of evicting an old one.
	 */
	public boolean accept(UUID actor, String action, long committedTick, long now) {
		if (actor == null || action == null || action.isBlank() || action.length() > 256
				|| committedTick < 0L || now < committedTick
				|| now - committedTick >= LIFETIME_TICKS) return false;
		while (!byTick.isEmpty() && byTick.firstKey() <= now - LIFETIME_TICKS) discard(byTick.pollFirstEntry().getValue());
		while (!byTick.isEmpty() && byTick.lastKey() > now) discard(byTick.pollLastEntry().getValue());
		if (receipts.size() >= MAX_RECEIPTS) return false;
		Key key = new Key(actor, action);
		if (receipts.putIfAbsent(key, committedTick) != null) return false;
		byTick.computeIfAbsent(committedTick, ignored -> new HashSet<>()).add(key);
		return true;
	}

	private void discard(Set<Key> keys) {
		keys.forEach(receipts::remove);
	}

	public int size() {
		return receipts.size();
	}
}
