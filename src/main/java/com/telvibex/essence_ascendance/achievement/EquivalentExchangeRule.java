/*
 * Decides whether one dissolution outcome earns a credit by chaining checks that stop at the first
 * false. The outcome must consume items and yield positive units, and its operator must pass the
 * eligibility predicate. The receipt window must then accept it, and only after that is the
 * persistent-credit predicate asked.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.gameplay.CommittedReceiptWindow;
import com.telvibex.essence_ascendance.gameplay.DissolutionOutcome;

import java.util.UUID;
import java.util.function.Predicate;

/**
 * Grants one finite credit per committed, duplicate-resistant dissolution
 * outcome.
 */
public final class EquivalentExchangeRule {
    private final CommittedReceiptWindow receipts = new CommittedReceiptWindow();

    public boolean consume(
            DissolutionOutcome outcome,
            long currentTick,
            Predicate<UUID> eligibleProgression,
            Predicate<UUID> persistentCredit
    ) {
        return outcome != null
                && outcome.consumedItems() > 0
                && outcome.creditedUnits().signum() > 0
                && outcome.operator() != null
                && eligibleProgression.test(outcome.operator())
                && receipts.accept(
                        outcome.operator(),
                        outcome.actionId(),
                        outcome.committedTick(),
                        currentTick
                )
                && persistentCredit.test(outcome.operator());
    }
}
