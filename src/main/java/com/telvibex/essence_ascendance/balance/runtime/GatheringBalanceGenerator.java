/*
 * Derives every gathering skill setting from the balance settings. A skill's strength on a
 * capability axis is its generation headroom times its weight on that axis. Strengths become
 * probabilities through odds. Tick intervals come from the survival window scaled by a skill's
 * expected availability, and counts are the ceiling of window × availability. Each value is
 * clamped to a fixed range before being packed into one GatheringBalanceSettings.
 */
package com.telvibex.essence_ascendance.balance.runtime;

import com.telvibex.essence_ascendance.balance.config.BalanceSettings;
import com.telvibex.essence_ascendance.balance.engine.CapabilityAxis;
import com.telvibex.essence_ascendance.config.GatheringBalanceSettings;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.skill.balance.SkillBalanceSemantics;

import net.minecraft.resources.Identifier;

/**
 * Converts skill weights and generation budgets into the gathering balance settings.
 */
public final class GatheringBalanceGenerator {

    private GatheringBalanceGenerator() {
    }

    public static GatheringBalanceSettings generate(BalanceSettings settings) {
        // These descriptors supply the expected availability, range and area radius values used
        // below.
        var momentum = SkillBalanceSemantics.require(SkillIds.MINING_MOMENTUM);
        var fortune = SkillBalanceSemantics.require(SkillIds.NATURES_BOON);
        var ore = SkillBalanceSemantics.require(SkillIds.ORE_SIGHT);
        var treasure = SkillBalanceSemantics.require(SkillIds.TREASURE_SENSE);
        var hunter = SkillBalanceSemantics.require(SkillIds.HUNTERS_STUDY);
        var alchemy = SkillBalanceSemantics.require(SkillIds.ESSENCE_BLOOM);
        var harvest = SkillBalanceSemantics.require(SkillIds.VERDANT_STRIDE);
        var breeding = SkillBalanceSemantics.require(SkillIds.HERDKEEPER);
        var hunterGift = SkillBalanceSemantics.require(SkillIds.ANIMAL_GIFT);
        var fishing = SkillBalanceSemantics.require(SkillIds.FISHERS_CALL);
        var pocketNets = SkillBalanceSemantics.require(SkillIds.POCKET_NETS);
        // The window is in seconds; ticks converts seconds at 20 per second.
        double window = settings.generation().survivalWindowSeconds();
        double instinctSpeed = power(settings, SkillIds.TOOL_INSTINCT, CapabilityAxis.MINING_SPEED);
        double momentumSpeed = power(settings, SkillIds.MINING_MOMENTUM, CapabilityAxis.MINING_SPEED);
        double boonYield = power(settings, SkillIds.NATURES_BOON, CapabilityAxis.DROP_YIELD);
        double hunterYield = power(settings, SkillIds.HUNTERS_STUDY, CapabilityAxis.DROP_YIELD);
        double bloomConversion = power(settings, SkillIds.ESSENCE_BLOOM, CapabilityAxis.CONVERSION);
        double bloomExperience = power(settings, SkillIds.ESSENCE_BLOOM, CapabilityAxis.EXPERIENCE);
        double verdantYield = power(settings, SkillIds.VERDANT_STRIDE, CapabilityAxis.CROP_ACCELERATION);
        double herdThroughput = power(settings, SkillIds.HERDKEEPER, CapabilityAxis.ANIMAL_ACCELERATION);
        double giftYield = power(settings, SkillIds.ANIMAL_GIFT, CapabilityAxis.DROP_YIELD);
        double giftAutomation = power(settings, SkillIds.ANIMAL_GIFT, CapabilityAxis.AUTOMATION_INTERACTION);
        double fishingThroughput = power(settings, SkillIds.FISHING_INSTINCT, CapabilityAxis.FISHING_TIME_REDUCTION);
        double fishingYield = power(settings, SkillIds.FISHING_INSTINCT, CapabilityAxis.FISHING_PRODUCTIVITY);
        double shoalThroughput = power(settings, SkillIds.FISHERS_CALL, CapabilityAxis.FISHING_TIME_REDUCTION);
        double shoalYield = power(settings, SkillIds.FISHERS_CALL, CapabilityAxis.FISHING_PRODUCTIVITY);
        double salvageConversion = power(settings, SkillIds.SALVAGERS_CRAFT, CapabilityAxis.CONVERSION);
        double salvageExperience = power(settings, SkillIds.SALVAGERS_CRAFT, CapabilityAxis.EXPERIENCE);
        double pocketYield = power(settings, SkillIds.POCKET_NETS, CapabilityAxis.DROP_YIELD);
        // For example, a 60 s window with availability 0.25 gives 15 breaks, clamped to between 1
        // and 1024.
        int buildBreaks = Math.clamp((int) Math.ceil(window * momentum.expectedAvailability()), 1, 1024);
        // The timeout covers the unavailable share of the window: 60 s × 0.75 = 45 s, which is 900
        // ticks. The ulp floor keeps the input positive when availability is 1 or more, and ticks
        // raises the result to at least 1.
        int timeout = ticks(window * Math.max(Math.ulp(1D),
                1D - momentum.expectedAvailability()));
        double crossMaterial = Math.clamp(momentum.expectedAvailability(), 0D, 1D);
        // For example, yield strength 1.0 gives odds 0.5, and availability 0.5 makes the chance
        // 0.25. It is clamped to between 0 and 1 at construction.
        double boonChance = odds(boonYield) * fortune.expectedAvailability();
        int studyKills = Math.clamp((int) Math.ceil(window * hunter.expectedAvailability()), 1, 1024);
        // Conversion and experience are summed before odds, so either axis raises the bloom
        // chance.
        double bloomPressure = bloomConversion + bloomExperience;
        double bloomChance = Math.clamp(odds(bloomPressure)
                * alchemy.expectedAvailability(), 0D, 1D);
        double bonusXpFraction = odds(bloomExperience);
        // Pulse intervals grow with availability: 60 s × 0.1 = 6 s, which is 120 ticks.
        int verdantPulse = ticks(window * Math.max(Math.ulp(1D), harvest.expectedAvailability()));
        double verdantChance = Math.clamp(odds(verdantYield)
                * harvest.expectedAvailability(), 0D, 1D);
        // At least 1. A negative throughput adds nothing.
        double breedingRecovery = 1D + Math.max(0D, herdThroughput);
        double giftPressure = giftYield + giftAutomation;
        int giftPulse = ticks(window * Math.max(Math.ulp(1D), hunterGift.expectedAvailability()));
        double giftChance = Math.clamp(odds(giftPressure)
                * hunterGift.expectedAvailability(), 0D, 1D);
        int shoalCatches = Math.clamp((int) Math.ceil(
                window * fishing.expectedAvailability()), 1, 1024);
        // Unlike the pulses, this divides by availability, so lower availability lengthens the
        // timeout: 60 s / 0.5 = 120 s, which is 2400 ticks. Availability 0 divides by the ulp, the
        // int cast saturates, and ticks clamps the result to 72,000.
        int shoalTimeout = ticks(window / Math.max(Math.ulp(1D), fishing.expectedAvailability()));
        double extraCatchChance = Math.clamp(odds(shoalYield)
                * fishing.expectedAvailability(), 0D, 1D);
        double materialRecovery = Math.clamp(odds(salvageConversion), 0D, 1D);
        double salvageExperienceFraction = Math.clamp(odds(salvageExperience), 0D, 1D);
        int pocketPulse = ticks(window * Math.max(Math.ulp(1D), pocketNets.expectedAvailability()));
        double pocketChance = Math.clamp(odds(pocketYield)
                * pocketNets.expectedAvailability(), 0D, 1D);
        // Both of the first two FishingInstinct values are computed from the same throughput, so
        // they are always equal.
        return new GatheringBalanceSettings(
                new GatheringBalanceSettings.ToolInstinct(Math.clamp(instinctSpeed, 0D, 16D)),
                new GatheringBalanceSettings.MiningMomentum(Math.clamp(momentumSpeed, 0D, 16D),
                        buildBreaks, timeout, crossMaterial),
                new GatheringBalanceSettings.NaturesBoon(Math.clamp(boonChance, 0D, 1D)),
                new GatheringBalanceSettings.Survey(Math.clamp(ore.rangeBlocks(), 0D, 128D)),
                new GatheringBalanceSettings.Survey(Math.clamp(treasure.rangeBlocks(), 0D, 128D)),
                new GatheringBalanceSettings.HuntersStudy(studyKills, Math.clamp(hunterYield, 0D, 255D)),
                new GatheringBalanceSettings.EssenceBloom(bloomChance,
                        Math.clamp(bloomConversion, 0D, 1024D), Math.clamp(bonusXpFraction, 0D, 16D)),
                new GatheringBalanceSettings.VerdantStride(Math.clamp(harvest.areaRadiusBlocks(), 0D, 128D),
                        verdantPulse, verdantChance),
                new GatheringBalanceSettings.Herdkeeper(Math.clamp(breeding.areaRadiusBlocks(), 0D, 128D),
                        Math.clamp(breedingRecovery, 1D, 128D)),
                new GatheringBalanceSettings.AnimalGift(Math.clamp(hunterGift.areaRadiusBlocks(), 0D, 128D),
                        giftPulse, giftChance),
                new GatheringBalanceSettings.FishingInstinct(
                        Math.clamp(1D + fishingThroughput, 1D, 128D),
                        Math.clamp(1D + fishingThroughput, 1D, 128D),
                        Math.clamp(fishingYield, 0D, 255D)),
                new GatheringBalanceSettings.FishersCall(shoalCatches, shoalTimeout,
                        Math.clamp(1D + shoalThroughput, 1D, 128D), extraCatchChance),
                new GatheringBalanceSettings.SalvagersCraft(materialRecovery,
                        salvageExperienceFraction),
                new GatheringBalanceSettings.PocketNets(pocketPulse, pocketChance));
    }

    private static double power(BalanceSettings settings, Identifier skill, CapabilityAxis axis) {
        // For example, headroom 2 with a weight of 0.25 gives a strength of 0.5.
        return SkillGenerationBudget.headroom(settings, skill)
                * SkillBalanceSemantics.require(skill).weights().get(axis);
    }

    private static double odds(double power) {
        // Non-positive strength gives 0, and a positive p gives p / (1 + p), which stays below 1:
        // 0.5 gives 0.333 and 3 gives 0.75.
        return power <= 0D ? 0D : power / (1D + power);
    }

    private static int ticks(double seconds) {
        // Rounds up to whole ticks at 20 per second and clamps to between 1 and 72,000, which is
        // one hour of ticks.
        return Math.clamp((int) Math.ceil(seconds * 20D), 1, 72_000);
    }
}
