package com.telvibex.essence_ascendance.skill.effect;

import com.telvibex.essence_ascendance.skill.SkillStateEvaluator;

import java.util.Map;

import net.minecraft.resources.Identifier;

/** The skill state a melee action started with, and the attack runtime it belongs to. */
public record MeleeOffenseSnapshot(long runtimeIdentity, Map<Identifier, SkillStateEvaluator.Result> skills) {
}
