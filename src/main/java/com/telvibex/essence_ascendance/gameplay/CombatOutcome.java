/*
 * Validated, immutable records for combat results: Damage, Kill, Freeze and Pacified each carry a
 * Context naming the action, actor, victim, victim type, hostility, dimension, commit tick and
 * weapon. Cause and Weapon describe where an action came from before it is turned into a Context.
 * Every compact constructor rejects malformed values by throwing, and every string field passes
 * through text.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.Objects;
import java.util.UUID;

public sealed interface CombatOutcome permits CombatOutcome.Damage, CombatOutcome.Kill,
		CombatOutcome.Freeze, CombatOutcome.Pacified {
	CombatOutcome.Context context();

	record Weapon(String itemId, String profileId, int tier, String mode) {
		/**
		 * Tier -1 means no tier, which is legal only because the profile here is empty.
		 */
		public static final Weapon UNKNOWN = new Weapon("", "", -1, "UNKNOWN");

		public Weapon {
			text(itemId, true);
			text(profileId, true);
			text(mode, false);
			// Tiers run from -1 to 5, and a non-empty profile needs a real tier of 0 to 5. So ("",
			// "", -1, m) passes, while a sword profile with tier -1 throws.
			if (tier < -1 || tier > 5) {
				throw new IllegalArgumentException("Invalid action weapon tier");
			}
			if (!profileId.isEmpty() && tier == -1) {
				throw new IllegalArgumentException("Known weapon profile needs an action tier");
			}
		}

		public boolean glaive() {
			return profileId.equals("essence_ascendance:glaive");
		}

		public boolean ascendanceWeapon() {
			return glaive() || profileId.equals("essence_ascendance:sword")
					|| profileId.equals("essence_ascendance:ranged_weapon")
					|| profileId.equals("essence_ascendance:magic_caster");
		}
	}

	/**
	 * eligibleOrigin gates whether outcomes from this cause may be published by CombatOutcomes.
	 * The three-argument constructor defaults it to true.
	 */
	record Cause(String actionId, UUID actor, Weapon weapon, boolean eligibleOrigin) {
		public Cause {
			text(actionId, false);
			Objects.requireNonNull(actor);
			Objects.requireNonNull(weapon);
		}

		public Cause(final String actionId, final UUID actor, final Weapon weapon) {
			this(actionId, actor, weapon, true);
		}
	}

	record Context(String actionId, UUID actor, UUID victim, String victimType, boolean hostile,
			String dimension, long committedTick, Weapon weapon) {
		public Context {
			text(actionId, false);
			text(victimType, false);
			text(dimension, false);
			Objects.requireNonNull(actor);
			Objects.requireNonNull(victim);
			Objects.requireNonNull(weapon);
			// Tick 0 is accepted, and only negative ticks fail.
			if (committedTick < 0) {
				throw new IllegalArgumentException("Invalid combat commit tick");
			}
		}
	}

	record Damage(Context context, double contactDistance, double loss) implements CombatOutcome {
		/**
		 * Loss must be finite and strictly positive. Distance must be NaN or a finite non-negative
		 * value, so 0.0 passes while -1.0 or infinity throws.
		 */
		public Damage {
			Objects.requireNonNull(context);
			// NaN distance means the contact distance is unknown
			if ((!Double.isNaN(contactDistance)
					&& (!Double.isFinite(contactDistance) || contactDistance < 0.0D))
					|| !Double.isFinite(loss) || loss <= 0.0D) {
				throw new IllegalArgumentException("Damage requires accepted positive loss and a valid/unknown distance");
			}
		}
	}

	record Kill(Context context, double victimY, double actorY, boolean noBoots,
			boolean desperation, double healthFraction, boolean ledgerEligible, int sameActionHostileKills) implements CombatOutcome {
		public Kill {
			Objects.requireNonNull(context);
			// healthFraction has no upper bound here, only a lower bound of 0. The same-action
			// kill count must lie between 0 and 64.
			if (!Double.isFinite(victimY) || !Double.isFinite(actorY)
					|| !Double.isFinite(healthFraction) || healthFraction < 0.0D
					|| sameActionHostileKills < 0 || sameActionHostileKills > 64) {
				throw new IllegalArgumentException("Invalid confirmed kill snapshot");
			}
		}
	}

	record Freeze(Context context) implements CombatOutcome {
		public Freeze {
			Objects.requireNonNull(context);
		}
	}

	record Pacified(Context context, boolean targetedActor, boolean undamagedEncounter)
			implements CombatOutcome {
		public Pacified {
			Objects.requireNonNull(context);
		}
	}

	/**
	 * Null values and values longer than 256 characters always fail. A blank value passes only
	 * when emptyAllowed is set and it is exactly empty, so "" can pass but " " never does.
	 */
	private static void text(final String value, final boolean emptyAllowed) {
		if (value == null || value.length() > 256
				|| (value.isBlank() && (!emptyAllowed || !value.isEmpty()))) {
			throw new IllegalArgumentException("Invalid bounded combat identity");
		}
	}
}
