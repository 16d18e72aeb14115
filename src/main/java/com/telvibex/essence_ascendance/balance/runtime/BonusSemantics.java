package com.telvibex.essence_ascendance.balance.runtime;

import com.telvibex.essence_ascendance.stat.EssenceStats;
import com.telvibex.essence_ascendance.stat.StatDefinition;

/** How a stat's Bonus value acts in play: flat damage added to a hit, or any other response. */
public final class BonusSemantics {
    private BonusSemantics() {
    }

    public enum Response {
        FLAT_DAMAGE,
        OTHER
    }

    public record Semantics(StatDefinition stat, Response response) {
    }

    /** The semantics of a known stat; the damage stats add flat damage. Throws for an unknown stat. */
    public static Semantics require(StatDefinition stat) {
        if (!EssenceStats.ORDERED.contains(stat)) {
            throw new IllegalArgumentException("No Bonus semantics for stat " + stat.id());
        }
        return new Semantics(stat, NativeDamageBonusFloor.supported(stat) ? Response.FLAT_DAMAGE : Response.OTHER);
    }
}
