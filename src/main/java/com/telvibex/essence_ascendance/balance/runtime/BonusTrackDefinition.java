package com.telvibex.essence_ascendance.balance.runtime;

import com.telvibex.essence_ascendance.stat.StatUnit;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * One Bonus's generated progression: its active value at each tier from startTier through
 * completionTier, ending at maximumEffect, in the stat's display unit.
 */
public record BonusTrackDefinition(Identifier statId, StatUnit unit, Applicability applicability,
        Identifier startTier, Identifier completionTier, double maximumEffect, List<Double> activeValues,
        Map<String, Double> inputs) {
    public BonusTrackDefinition {
        activeValues = List.copyOf(activeValues);
        inputs = Map.copyOf(inputs);
    }

    /** How much of the maximum effect is active at a tier. */
    public record Checkpoint(double effectFraction) {
    }

    /**
     * The track at a tier: none before startTier (or for an UNAVAILABLE track), the tier's active
     * value over maximumEffect within the span, the whole effect after completionTier.
     */
    public Checkpoint checkpoint(Identifier tier) {
        int index = order(tier) - order(startTier);
        if (applicability == Applicability.UNAVAILABLE || index < 0 || maximumEffect <= 0.0D) return new Checkpoint(0.0D);
        return new Checkpoint(activeValues.get(Math.min(index, activeValues.size() - 1)) / maximumEffect);
    }

    private static int order(Identifier tier) {
        return AscendanceTierRegistry.get(tier).orElseThrow().order();
    }

    /** UNAVAILABLE tracks have no generated native state and stay automatic. */
    public enum Applicability {
        AVAILABLE,
        UNAVAILABLE
    }
}
