package com.telvibex.essence_ascendance.balance.runtime;

import com.telvibex.essence_ascendance.stat.StatUnit;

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

    /** UNAVAILABLE tracks have no generated native state and stay automatic. */
    public enum Applicability {
        AVAILABLE,
        UNAVAILABLE
    }
}
