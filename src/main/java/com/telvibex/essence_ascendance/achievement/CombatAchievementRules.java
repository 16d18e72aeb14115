/*
 * Decides combat achievements, admitting each fact once through a receipt window keyed by actor
 * and by a name-based UUID built from outcome type, action id and victim. After admission it
 * matches the outcome variant and emits achievement ids through award. A true return means the
 * fact was admitted, even when nothing was awarded; false means it was null, ineligible or
 * rejected by the window.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.gameplay.CombatOutcome;
import com.telvibex.essence_ascendance.gameplay.CommittedReceiptWindow;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.IntConsumer;

/** Duplicate-guarded policy for combat-driven achievements. */
public final class CombatAchievementRules { private final CommittedReceiptWindow receipts = new CommittedReceiptWindow();
	public boolean consume(CombatOutcome fact, long now, boolean eligible, AchievementProgress state, IntConsumer award) {
		if (fact == null || !eligible) return false; CombatOutcome.Context c = fact.context();
		// The same outcome type, action and victim always produce the same receipt, so a second
		// delivery of that fact is refused by the window.
		String receipt = UUID.nameUUIDFromBytes((fact.getClass().getSimpleName()+ "|" + c.actionId() + "|" + c.victim()).getBytes(StandardCharsets.UTF_8)).toString();
		if (!receipts.accept(c.actor(), receipt, c.committedTick(), now)) return false;
		CombatOutcome.Weapon weapon = c.weapon(); switch (fact) {
			// Only a glaive hit with finite positive loss and a finite, non-negative contact
			// distance can award. For example, distance 9.5 from a tier-1 glaive on a hostile
			// target awards 136, 138 and 206.
			case CombatOutcome.Damage damage -> { if (!weapon.glaive() || !Double.isFinite(damage.loss()) || damage.loss()<=0 || !Double.isFinite(damage.contactDistance()) || damage.contactDistance()<0) return true; if (weapon.tier() >= 1 && damage.contactDistance() > 4.0) award.accept(136); if (c.hostile() && damage.contactDistance() > 9.0) award.accept(138); if (damage.contactDistance()>=8.0) award.accept(206); }
			// The wither check requires desperation and a finite health fraction in the range from
			// 0 up to, but not including, 0.10, so 0.05 qualifies and 0.10 does not.
			case CombatOutcome.Kill kill -> { if (c.hostile()) { if (weapon.glaive() && weapon.mode().equals("STAB")) award.accept(76); if (weapon.glaive() && weapon.mode().equals("SWIPE") && kill.sameActionHostileKills()==3) award.accept(77); if (weapon.ascendanceWeapon() && c.dimension().equals("minecraft:overworld") && kill.actorY()<0 && kill.victimY()<0 && kill.noBoots() && state.barefootUndergroundKill()) award.accept(120); if (kill.ledgerEligible() && state.ledgerTrackedKill()) award.accept(215); } if (c.victimType().equals("minecraft:wither") && kill.desperation() && Double.isFinite(kill.healthFraction()) && kill.healthFraction()>=0 && kill.healthFraction()<0.10) award.accept(184); }
			case CombatOutcome.Freeze ignored -> { if (c.hostile()) award.accept(85); }
			case CombatOutcome.Pacified pacified -> { if (c.victimType().equals("minecraft:pillager") && pacified.targetedActor() && pacified.undamagedEncounter()) award.accept(207); }
		} return true; }
}
