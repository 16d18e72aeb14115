/*
 * Immutable facts about companions, each carrying a shared context of action, actor, dimension and
 * committed tick. There are three kinds: a kill by a bonded companion, the cats found near a
 * player's kill, and the invalidation of a cat. Every constructor checks its fields, and text must
 * be non-blank and at most 256 characters.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public sealed interface CompanionOutcome permits CompanionOutcome.BondedKill,
		CompanionOutcome.CatKill, CompanionOutcome.CatInvalidated {
	record Context(String actionId, UUID actor, String dimension, long committedTick) {
		public Context {
			text(actionId); Objects.requireNonNull(actor); text(dimension);
			if (committedTick < 0L) throw new IllegalArgumentException("Negative companion commit tick");
		}
	}
	record BondedKill(Context context, UUID companion, UUID victim, UUID ownerAtContact,
			UUID ownerAtCommit, boolean hostile, boolean empoweredAtContact,
			boolean empoweredAtCommit) implements CompanionOutcome {
		public BondedKill {
			Objects.requireNonNull(context); Objects.requireNonNull(companion);
			Objects.requireNonNull(victim); Objects.requireNonNull(ownerAtContact);
			Objects.requireNonNull(ownerAtCommit);
		}
	}
	/**
	 * Pairs a cat candidate with whether the tracker had unbroken, undamaged evidence for it
	 * during the fight.
	 */
	record CatFact(OutcomePolicies.CatCandidate candidate, boolean completeUndamagedEvidence) {
		public CatFact { Objects.requireNonNull(candidate); }
	}
	record CatKill(Context context, UUID victim, List<CatFact> cats) implements CompanionOutcome {
		public CatKill {
			Objects.requireNonNull(context); Objects.requireNonNull(victim);
			// List.copyOf throws on a null list or null elements and gives an immutable list. More
			// than 64 candidates are refused.
			cats = List.copyOf(cats);
			if (cats.size() > 64)
				throw new IllegalArgumentException("Too many companion candidates");
		}
	}
	record CatInvalidated(Context context, UUID cat, String reason) implements CompanionOutcome {
		public CatInvalidated {
			Objects.requireNonNull(context); Objects.requireNonNull(cat); text(reason);
		}
	}
	Context context();
	private static void text(String value) {
		if (value == null || value.isBlank() || value.length() > 256)
			throw new IllegalArgumentException("Invalid bounded companion text");
	}
}
