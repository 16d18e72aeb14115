/*
 * Handles companion outcomes, rejecting any fact whose committed tick is negative, in the future,
 * or 200 or more ticks old. Cat invalidations are applied whatever the actor's eligibility. For
 * eligible actors, bonded kills and cat kills are admitted once per victim through a receipt
 * window. A cat kill is credited to the stored selected cat or, failing that, to the nearest owned
 * candidate.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.gameplay.CommittedReceiptWindow;
import com.telvibex.essence_ascendance.gameplay.CompanionOutcome;
import com.telvibex.essence_ascendance.gameplay.OutcomePolicies;

import java.util.List;
import java.util.UUID;
import java.util.function.IntConsumer;

/** Server-only bonded-kill and Cat-ownership/eligibility policy. */
public final class CompanionAchievementRules {
	private final CommittedReceiptWindow receipts = new CommittedReceiptWindow();

	public boolean consume(CompanionOutcome fact, long now, boolean eligible,
			AchievementProgress state, IntConsumer award) {
		if (fact == null || state == null) return false;
		CompanionOutcome.Context c = fact.context();
		// For example, committed tick 1000 is accepted at now 1199 but rejected at now 1200.
		if (c.committedTick() < 0 || now < c.committedTick()
				|| now - c.committedTick() >= 200) return false;
		if (fact instanceof CompanionOutcome.CatInvalidated invalidated) {
			state.invalidateCat(invalidated.cat());
			return true;
		}
		if (!eligible) return false;
		if (fact instanceof CompanionOutcome.BondedKill kill) {
			// Both ownership by the actor and empowerment must hold at contact and again at
			// commit.
			if (!kill.hostile() || !kill.empoweredAtContact() || !kill.empoweredAtCommit()
					|| !c.actor().equals(kill.ownerAtContact()) || !c.actor().equals(kill.ownerAtCommit()))
				return false;
			if (!receipts.accept(c.actor(), "bonded-kill:" + kill.victim(),
					c.committedTick(), now)) return false;
			award.accept(118);
			return true;
		}
		// Any fact that reaches this point is treated as a cat kill.
		CompanionOutcome.CatKill catKill = (CompanionOutcome.CatKill) fact;
		// A list of more than 64 cats is rejected before a receipt is taken.
		if (catKill.cats().size() > 64 || !receipts.accept(c.actor(), "cat-kill:"
				+ catKill.victim(), c.committedTick(), now)) return false;
		UUID selected = state.selectedCat();
		if (selected == null) {
			selected = OutcomePolicies.nearestOwnedCat(c.actor(), c.dimension(),
					catKill.cats().stream().map(CompanionOutcome.CatFact::candidate).toList()).orElse(null);
		}
		if (selected == null) return false;
		UUID bound = selected;
		CompanionOutcome.CatFact evidence = catKill.cats().stream()
				.filter(cat -> cat.candidate().id().equals(bound)).findFirst().orElse(null);
		// The chosen cat must be among the candidates, carry complete undamaged evidence, and
		// still resolve as an owned cat of this actor in this dimension.
		if (evidence == null || !evidence.completeUndamagedEvidence()
				|| OutcomePolicies.nearestOwnedCat(c.actor(), c.dimension(), List.of(evidence.candidate())).isEmpty()) return false;
		if (state.catKill(selected)) award.accept(119);
		return true;
	}

}
