/*
 * Tracks, for each cat, its owner, dimension, when unbroken observation began, the last tick it
 * was seen and the last tick it took damage. observe() extends an observation streak only when the
 * cat is seen again within one tick with the same owner and dimension; otherwise the streak
 * restarts. undamaged() asks whether the cat stayed with one owner since before a fight began and
 * took no damage from then on.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Bounded server companion-cat ownership and exposure window. */
public final class CompanionCatEvidence {
	public static final int MAX_CATS = 4_096;
	public static final long RETENTION_TICKS = 200L;
	private static final class Evidence {
		UUID owner;
		long since;
		long seen;
		/**
		 * Long.MIN_VALUE means the cat was never damaged, which is below any valid fight start.
		 */
		long damaged = Long.MIN_VALUE;
		String dimension;
		boolean closed;
		Evidence(UUID owner, String dimension, long now) {
			this.owner = owner;
			this.dimension = dimension;
			seen = now;
			since = now;
		}
	}
	private final Map<UUID, Evidence> cats = new HashMap<>();
	private long nextPrune;

	public void observe(UUID cat, UUID owner, String dimension, long now) {
		prune(now);
		Evidence evidence = cats.get(cat);
		if (evidence == null) {
			// Once 4,096 cats are tracked, new cats are not tracked at all.
			if (cats.size() < MAX_CATS) cats.put(cat, new Evidence(owner, dimension, now));
			return;
		}
		// For example, a cat seen at 100 and observed again at 102 has a gap of 2, so its streak
		// restarts with since set to 102. Closed evidence always restarts its streak.
		if (evidence.closed || !Objects.equals(evidence.owner, owner)
				|| !dimension.equals(evidence.dimension) || now < evidence.seen || now - evidence.seen > 1L) {
			evidence.owner = owner;
			evidence.dimension = dimension;
			evidence.since = now;
		}
		evidence.closed = false;
		evidence.seen = now;
	}

	/** Records accepted damage for the cat. */
	public void damaged(UUID cat, UUID owner, String dimension, long now) {
		observe(cat, owner, dimension, now);
		Evidence evidence = cats.get(cat);
		if (evidence != null) evidence.damaged = now;
	}

	/**
	 * For example, with fightStart 50, since 40, seen one tick ago and damage at 45, the result is
	 * true because 45 is below 50. Damage at 50 or later gives false.
	 */
	public boolean undamaged(UUID cat, UUID owner, String dimension, long fightStart, long now) {
		Evidence evidence = cats.get(cat);
		return evidence != null && !evidence.closed && owner.equals(evidence.owner)
				&& dimension.equals(evidence.dimension) && fightStart >= 0L && fightStart <= now
				&& evidence.since <= fightStart && now >= evidence.seen && now - evidence.seen <= 1L
				&& evidence.damaged < fightStart;
	}

	public UUID owner(UUID cat) {
		Evidence evidence = cats.get(cat);
		return evidence == null || evidence.closed ? null : evidence.owner;
	}

	public void removed(UUID cat) {
		Evidence evidence = cats.get(cat);
		if (evidence != null) evidence.closed = true;
	}

	public int size() {
		return cats.size();
	}

	private void prune(long now) {
		// Runs at most once every 200 ticks. It drops cats not seen for 200 ticks or seen in the
		// future.
		if (now < nextPrune) return;
		cats.values().removeIf(evidence -> now < evidence.seen || now - evidence.seen >= RETENTION_TICKS);
		nextPrune = now + RETENTION_TICKS;
	}
}
