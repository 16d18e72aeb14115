/*
 * Checks EquivalentExchangeRule.consume on a single dissolution outcome; the third argument is an
 * eligibility test on the actor and the fourth performs the persistent credit.
 */
package com.telvibex.essence_ascendance.achievement;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.gameplay.DissolutionOutcome;
import java.math.BigInteger;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class EquivalentExchangeRuleTest {
	private final EquivalentExchangeRule rule = new EquivalentExchangeRule();
	private final DissolutionOutcome outcome = new DissolutionOutcome("dissolve-1", UUID.randomUUID(),
			Identifier.parse("minecraft:overworld"), 0L, 3, BigInteger.TEN, 5L);

	@Test
	void ineligibleOperatorDoesNotSpendTheReceipt() {
		// An ineligible call returns false without spending the receipt, so the next call at tick
		// 10 still succeeds, while a third call at tick 11 is refused because the action was
		// already consumed.
		assertFalse(rule.consume(outcome, 10, id -> false, id -> true));
		assertTrue(rule.consume(outcome, 10, id -> true, id -> true));
		assertFalse(rule.consume(outcome, 11, id -> true, id -> true));
	}

	@Test
	void duplicateNeverReachesPersistentCredit() {
		AtomicInteger credits = new AtomicInteger();
		// Both calls pass the same outcome; the counter ends at one, so the duplicate is stopped
		// before the credit function runs.
		rule.consume(outcome, 10, id -> true, id -> credits.incrementAndGet() > 0);
		rule.consume(outcome, 10, id -> true, id -> credits.incrementAndGet() > 0);
		assertEquals(1, credits.get());
	}
}
