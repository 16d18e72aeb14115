/*
 * Plans a rising run of bonus values over consecutive tiers, one value per tier, each placed on a
 * unit grid, kept under each tier's ceiling and accepted only where the supplied Mechanics says it
 * improves on the previous value. automatic scans start tiers in order and, through at, sizes a
 * span from a geometric increment budget, then asks configured to fill it, retrying shorter spans
 * whenever configured throws. configured walks the span tier by tier, using next to find the
 * smallest improving grid value, canFinish to test that the later tiers can still reach the
 * maximum, and distributedNext to aim each step at a geometric share.
 */
package com.telvibex.essence_ascendance.balance.runtime;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

final class BonusProgressionPlanner {
	/**
	 * Ratio between successive increments: in at each nominal increment is 1.5 times the one
	 * before, and in distributedNext the weights run 1, 1.5, 2.25 and so on.
	 */
	static final double INCREMENT_GROWTH = 1.5;
	/**
	 * The impact limit for a start tier is this value doubled per tier: 0.05 at tier 0, 0.1 at
	 * tier 1, 0.4 at tier 3.
	 */
	static final double FIRST_TIER_IMPACT = 0.05;

	private BonusProgressionPlanner() {
	}

	/**
	 * Supplies the game rules the planner queries. The binary search in next assumes improves, for
	 * a fixed tier and previous value, turns from false to true once as the value rises and stays
	 * true up to the ceiling.
	 */
	interface Mechanics {
		double ceiling(int tier);

		boolean improves(int tier, double previous, double value);

		double impact(int tier, double value);
	}

	/**
	 * Values hold one entry per tier beginning at start; the compact constructor copies them into
	 * an unmodifiable list, so later changes to the caller's list do not reach the plan.
	 */
	record Plan(int start, List<Double> values) {
		Plan {
			values = List.copyOf(values);
		}

		/**
		 * Last tier covered, for example start 2 with three values gives 4.
		 */
		int end() {
			return start + values.size() - 1;
		}
	}

	static Plan automatic(
			int tiers, double requestedMaximum, double firstFloor, double laterFloor, double unit, Mechanics mechanics) {
		ArrayList<Integer> feasible = new ArrayList<>();
		for (int tier = 0; tier < tiers; tier++) {
			// Cheapest first value this tier can offer from zero; NaN when the floor overshoots
			// the ceiling or even the ceiling does not improve.
			double minimum = next(tier, 0D, firstFloor, unit, mechanics);
			if (!Double.isFinite(minimum)) {
				continue;
			}
			feasible.add(tier);
			double allowed = FIRST_TIER_IMPACT * Math.pow(2D, tier);
			if (mechanics.impact(tier, minimum) > allowed + 1.0E-12) {
				continue;
			}
			Plan plan = at(tier, tiers, requestedMaximum, minimum, laterFloor, unit, mechanics);
			// The planned first value may exceed the minimum, so its impact is checked again
			// against the same `FIRST_TIER_IMPACT * 2^tier` limit.
			if (plan != null
					&& mechanics.impact(tier, plan.values().getFirst()) <= allowed + 1.0E-12) {
				return plan;
			}
		}
		for (int tier : feasible) {
			// Fall back to a single-value plan at the first tier whose minimum stays within
			// the impact limit.
			double minimum = next(tier, 0D, firstFloor, unit, mechanics);
			if (mechanics.impact(tier, minimum) <= FIRST_TIER_IMPACT * Math.pow(2D, tier) + 1.0E-12) {
				return new Plan(tier, List.of(minimum));
			}
		}
		// When every feasible tier's minimum is over its impact limit, the last feasible tier
		// still gets a single-value plan.
		if (!feasible.isEmpty()) {
			int tier = feasible.getLast();
			return new Plan(tier, List.of(next(tier, 0D, firstFloor, unit, mechanics)));
		}
		// Reached when no tier is feasible, including when tiers is zero.
		throw new IllegalArgumentException("No active tier can provide the authored minimum and a native improvement");
	}

	private static Plan at(
			int start, int tiers, double requestedMaximum, double minimum, double laterFloor, double unit, Mechanics mechanics) {
		// The budget never drops below the minimum, so the count loop starts from a valid first
		// value even if the request or ceiling is smaller.
		double maximum = Math.max(minimum, Math.min(requestedMaximum, mechanics.ceiling(start)));
		// The maximum is a budget for the whole span. Count how many tiers fit into it when
		// each later increment grows geometrically from at least the starting increment.
		int count = 1;
		BigDecimal total = BigDecimal.valueOf(minimum);
		BigDecimal nominalIncrement = BigDecimal.valueOf(Math.max(minimum, laterFloor));
		// Stops before reaching tiers. Example with minimum 1, laterFloor 1 and unit 1, if up maps
		// 1, 1.5 and 2.25 to 1, 2 and 3, and maximum 5: totals go 1, 2, 4, then 4 plus 3 exceeds
		// 5, so count is 3.
		while (start + count < tiers) {
			BigDecimal concreteIncrement =
					BigDecimal.valueOf(RuntimeValueQuantization.up(nominalIncrement.doubleValue(), unit));
			BigDecimal nextTotal = total.add(concreteIncrement);
			if (nextTotal.compareTo(BigDecimal.valueOf(maximum)) > 0) {
				break;
			}
			total = nextTotal;
			count++;
			nominalIncrement = nominalIncrement.multiply(BigDecimal.valueOf(INCREMENT_GROWTH));
		}

		// Tries the longest span first and drops one tier each time configured rejects it; null
		// means no length from this start works.
		for (int states = count; states >= 1; states--) {
			int end = start + states - 1;
			// The span maximum is the budget capped by every tier's native ceiling in the span.
			double spanMaximum = maximum;
			for (int tier = start; tier <= end; tier++) {
				spanMaximum = Math.min(spanMaximum, mechanics.ceiling(tier));
			}
			if (spanMaximum + 1.0E-9 < minimum) {
				continue;
			}
			spanMaximum = RuntimeValueQuantization.down(spanMaximum, unit);
			try {
				return configured(start, end, spanMaximum, minimum, laterFloor, unit, mechanics);
			} catch (IllegalArgumentException ignored) {
			}
		}
		return null;
	}

	static Plan configured(
			int start, int end, double authoredMaximum, double minimum, double laterFloor, double unit, Mechanics mechanics) {
		if (start < 0 || end < start || !Double.isFinite(authoredMaximum) || authoredMaximum <= 0D) {
			throw new IllegalArgumentException("Invalid configured Bonus span or maximum");
		}
		// Rejects an authoredMaximum off the grid: its reconstructed value must equal its
		// rounded-down form exactly.
		if (RuntimeValueQuantization.reconstructedGridValue(authoredMaximum, unit)
				!= RuntimeValueQuantization.down(authoredMaximum, unit)) {
			throw new IllegalArgumentException("Configured bonus_at_max is off its gameplay unit grid");
		}
		if (authoredMaximum > mechanics.ceiling(end)) {
			throw new IllegalArgumentException("Configured bonus_at_max exceeds the native ceiling at tier " + end);
		}

		ArrayList<Double> values = new ArrayList<>();
		double previous = 0D;
		double previousIncrement = 0D;
		for (int tier = start; tier <= end; tier++) {
			// The first tier starts from the given minimum; later tiers need at least the larger
			// of laterFloor and the previous increment.
			double step = tier == start ? minimum : Math.max(laterFloor, previousIncrement);
			double next = next(tier, previous, step, unit, mechanics);
			double remainingMaximum = Math.min(authoredMaximum, mechanics.ceiling(tier));
			if (!Double.isFinite(next) || next > remainingMaximum + 1.0E-9) {
				throw new IllegalArgumentException("Configured span cannot provide a meaningful native increment at tier " + tier);
			}
			double value;
			if (tier == end) {
				value = authoredMaximum;
				// The last tier takes the authored maximum exactly, which must reach the smallest
				// improving value and still improve.
				if (value > mechanics.ceiling(tier) || value + 1.0E-9 < next || !mechanics.improves(tier, previous, value)) {
					throw new IllegalArgumentException(
							"Configured bonus_at_max exceeds the native ceiling or improvement floor at tier " + tier);
				}
			} else {
				// Even the smallest value here must leave a feasible path for the remaining tiers,
				// or the whole span fails.
				if (!canFinish(tier + 1, end, next, next - previous, authoredMaximum, laterFloor, unit, mechanics)) {
					throw new IllegalArgumentException(
							"Configured span cannot provide a meaningful native increment at every active tier");
				}
				// The first tier stays at its minimum; later tiers aim at a geometric share of
				// what remains, clamped between next and this tier's cap.
				double desired = tier == start
						? next
						: distributedNext(previous, authoredMaximum, end - tier + 1, unit);
				desired = Math.max(next, Math.min(remainingMaximum, desired));
				long low = Math.round(next / unit);
				long high = unitsDown(desired, unit);
				// low is an index already known to finish, since next passed canFinish above;
				// rounding middle up keeps the loop moving when high is low plus one.
				while (low < high) {
					long middle = low + ((high - low + 1L) / 2L);
					double candidate = grid(middle, unit);
					if (canFinish(
							tier + 1, end, candidate, candidate - previous, authoredMaximum, laterFloor, unit, mechanics)) {
						// Search for the largest grid value from which the remaining tiers can still finish.
						low = middle;
					} else {
						high = middle - 1L;
					}
				}
				value = grid(low, unit);
				// If the searched value does not improve, fall back to next, which does.
				if (!mechanics.improves(tier, previous, value)) {
					value = next;
				}
			}
			previousIncrement = value - previous;
			previous = value;
			values.add(previous);
		}
		return new Plan(start, values);
	}

	// Give the next tier its share of the remaining total, weighted by a geometric series
	// over the remaining states.
	private static double distributedNext(double previous, double maximum, int remainingStates, double unit) {
		BigDecimal weight = BigDecimal.ONE;
		BigDecimal totalWeight = BigDecimal.ZERO;
		for (int index = 0; index < remainingStates; index++) {
			totalWeight = totalWeight.add(weight);
			weight = weight.multiply(BigDecimal.valueOf(INCREMENT_GROWTH));
		}
		// With previous 2, maximum 10 and three states the weights sum to 4.75, so the share is 8
		// / 4.75, about 1.684, and the target is about 3.684 before quantizing up.
		BigDecimal remaining = BigDecimal.valueOf(maximum).subtract(BigDecimal.valueOf(previous));
		BigDecimal share = remaining.divide(totalWeight, MathContext.DECIMAL128);
		return RuntimeValueQuantization.up(
				RuntimeValueQuantization.reconstructedGridValue(BigDecimal.valueOf(previous).add(share).doubleValue(), unit),
				unit);
	}

	private static boolean canFinish(
			int start,
			int end,
			double value,
			double previousIncrement,
			double authoredMaximum,
			double laterFloor,
			double unit,
			Mechanics mechanics) {
		// Simulates the greedy path, taking the smallest improving value at each tier with
		// increments no smaller than the last.
		double previous = value;
		double increment = previousIncrement;
		for (int tier = start; tier <= end; tier++) {
			double next = next(tier, previous, Math.max(laterFloor, increment), unit, mechanics);
			if (!Double.isFinite(next) || next > authoredMaximum + 1.0E-9) {
				return false;
			}
			if (tier == end) {
				// The last tier takes the maximum itself, so it must fit under the ceiling and
				// still improve on the previous value.
				return authoredMaximum <= mechanics.ceiling(tier)
						&& mechanics.improves(tier, previous, authoredMaximum);
			}
			increment = next - previous;
			previous = next;
		}
		// Reached only when start is past end, an empty remainder that finishes trivially.
		return true;
	}

	private static double next(int tier, double previous, double step, double unit, Mechanics mechanics) {
		// The candidate is previous plus the step, quantized up to the grid.
		double minimum = RuntimeValueQuantization.up(
				BigDecimal.valueOf(previous)
						.add(BigDecimal.valueOf(RuntimeValueQuantization.reconstructedGridValue(step, unit)))
						.doubleValue(),
				unit);
		double ceiling = mechanics.ceiling(tier);
		// If even the ceiling does not improve, no value at this tier can.
		if (minimum > ceiling + 1.0E-9 || !mechanics.improves(tier, previous, ceiling)) {
			return Double.NaN;
		}
		if (mechanics.improves(tier, previous, minimum)) {
			return minimum;
		}
		// Searches grid indices from the candidate up to the floor of the ceiling for the smallest
		// one that improves.
		long low = Math.round(minimum / unit);
		long high = unitsDown(ceiling, unit);
		// The floor of an off-grid ceiling may itself fail to improve, so it is checked before
		// searching.
		if (!mechanics.improves(tier, previous, grid(high, unit))) {
			return Double.NaN;
		}
		while (low < high) {
			long middle = low + ((high - low) / 2L);
			if (mechanics.improves(tier, previous, grid(middle, unit))) {
				high = middle;
			} else {
				low = middle + 1L;
			}
		}
		return grid(low, unit);
	}

	private static long unitsDown(double value, double unit) {
		// BigDecimal division floors exactly; longValueExact throws ArithmeticException if the
		// quotient exceeds the long range.
		return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(unit), 0, RoundingMode.FLOOR).longValueExact();
	}

	private static double grid(long units, double unit) {
		// Multiplying decimal forms avoids binary drift: unit 0.1 times 3 gives 0.3, not
		// 0.30000000000000004.
		return BigDecimal.valueOf(unit).multiply(BigDecimal.valueOf(units)).doubleValue();
	}
}
