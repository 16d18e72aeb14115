package com.telvibex.essence_ascendance.skill.balance;

import com.telvibex.essence_ascendance.balance.engine.CapabilityAxis;
import com.telvibex.essence_ascendance.skill.SkillIds;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * What each generated skill is worth to the balance generator: its weight on each capability axis
 * it serves, the share of play it is expected to be active, and its range or area. No source fixes
 * these numbers: a skill's weight is split evenly over its axes, availability is one half, ranges
 * are 16 blocks and areas 8 blocks.
 */
public final class SkillBalanceSemantics {
    static final double AVAILABILITY = 0.5D;
    static final double RANGE_BLOCKS = 16.0D;
    static final double AREA_RADIUS_BLOCKS = 8.0D;

    public record Semantics(Identifier skill, Map<CapabilityAxis, Double> weights, double expectedAvailability,
            double rangeBlocks, double areaRadiusBlocks) {
    }

    private static final Map<Identifier, Semantics> SEMANTICS = new LinkedHashMap<>();

    static {
        define(SkillIds.TOOL_INSTINCT, CapabilityAxis.MINING_SPEED);
        define(SkillIds.MINING_MOMENTUM, CapabilityAxis.MINING_SPEED);
        define(SkillIds.NATURES_BOON, CapabilityAxis.DROP_YIELD);
        define(SkillIds.ORE_SIGHT, CapabilityAxis.INFORMATION);
        define(SkillIds.TREASURE_SENSE, CapabilityAxis.INFORMATION);
        define(SkillIds.HUNTERS_STUDY, CapabilityAxis.DROP_YIELD);
        define(SkillIds.ESSENCE_BLOOM, CapabilityAxis.CONVERSION, CapabilityAxis.EXPERIENCE);
        define(SkillIds.VERDANT_STRIDE, CapabilityAxis.CROP_ACCELERATION);
        define(SkillIds.HERDKEEPER, CapabilityAxis.ANIMAL_ACCELERATION);
        define(SkillIds.ANIMAL_GIFT, CapabilityAxis.DROP_YIELD, CapabilityAxis.AUTOMATION_INTERACTION);
        define(SkillIds.FISHING_INSTINCT, CapabilityAxis.FISHING_TIME_REDUCTION, CapabilityAxis.FISHING_PRODUCTIVITY);
        define(SkillIds.FISHERS_CALL, CapabilityAxis.FISHING_TIME_REDUCTION, CapabilityAxis.FISHING_PRODUCTIVITY);
        define(SkillIds.SALVAGERS_CRAFT, CapabilityAxis.CONVERSION, CapabilityAxis.EXPERIENCE);
        define(SkillIds.POCKET_NETS, CapabilityAxis.DROP_YIELD);
    }

    private SkillBalanceSemantics() {
    }

    public static Semantics require(Identifier skill) {
        Semantics semantics = SEMANTICS.get(skill);
        if (semantics == null) throw new IllegalArgumentException("No balance semantics for skill " + skill);
        return semantics;
    }

    private static void define(Identifier skill, CapabilityAxis... axes) {
        Map<CapabilityAxis, Double> weights = new EnumMap<>(CapabilityAxis.class);
        for (CapabilityAxis axis : axes) weights.put(axis, 1.0D / axes.length);
        SEMANTICS.put(skill, new Semantics(skill, Map.copyOf(weights), AVAILABILITY, RANGE_BLOCKS, AREA_RADIUS_BLOCKS));
    }
}
