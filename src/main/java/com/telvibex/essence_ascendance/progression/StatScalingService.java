package com.telvibex.essence_ascendance.progression;

import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.stat.StatDefinition;

/**
 * A player's realized bonus of a stat. Minimal: the investment caps and maximum bonuses it scales
 * by are not in the runtime config yet, so every stat scales to no bonus.
 */
public final class StatScalingService {
	private StatScalingService() {
	}

	public record Evaluation(double scaledBonus) {
	}

	public static Evaluation evaluate(PlayerEssenceData data, StatDefinition stat) {
		return new Evaluation(0.0D);
	}
}
