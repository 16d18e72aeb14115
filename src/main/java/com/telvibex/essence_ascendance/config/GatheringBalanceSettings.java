/*
 * Groups the tuning values of every gathering skill effect into one immutable record of nested
 * value records, with no logic of their own. Ore sight and treasure sense share the Survey shape,
 * so each carries only a block range.
 */
package com.telvibex.essence_ascendance.config;

/**
 * The gathering skill effects, one record per skill in the order the generator builds them.
 */
public record GatheringBalanceSettings(ToolInstinct toolInstinct, MiningMomentum miningMomentum,
        NaturesBoon naturesBoon, Survey oreSight, Survey treasureSense, HuntersStudy huntersStudy,
        EssenceBloom essenceBloom, VerdantStride verdantStride, Herdkeeper herdkeeper, AnimalGift animalGift,
        FishingInstinct fishingInstinct, FishersCall fishersCall, SalvagersCraft salvagersCraft,
        PocketNets pocketNets) {
    public record ToolInstinct(double miningSpeed) {
    }

    /**
     * Holds a speed value plus a break count, a tick timeout and a fraction, each read separately
     * by the consumer.
     */
    public record MiningMomentum(double miningSpeed, int buildBreaks, int timeoutTicks, double crossMaterialFraction) {
    }

    public record NaturesBoon(double chance) {
    }

    /**
     * The same type serves both oreSight and treasureSense, so a new field here changes both
     * skills.
     */
    public record Survey(double rangeBlocks) {
    }

    public record HuntersStudy(int studyKills, double bonusYield) {
    }

    public record EssenceBloom(double chance, double conversion, double bonusExperienceFraction) {
    }

    /**
     * VerdantStride and AnimalGift have identical components but stay separate types, so neither
     * can be passed where the other is expected.
     */
    public record VerdantStride(double radiusBlocks, int pulseTicks, double chance) {
    }

    public record Herdkeeper(double radiusBlocks, double breedingRecoveryMultiplier) {
    }

    public record AnimalGift(double radiusBlocks, int pulseTicks, double chance) {
    }

    public record FishingInstinct(double biteSpeedMultiplier, double lureSpeedMultiplier, double bonusYield) {
    }

    /**
     * Holds a catch count with its tick timeout, a cap on the bite speed multiplier, and a chance.
     */
    public record FishersCall(int shoalCatches, int shoalTimeoutTicks, double maximumBiteSpeedMultiplier,
            double extraCatchChance) {
    }

    public record SalvagersCraft(double materialRecoveryFraction, double experienceFraction) {
    }

    public record PocketNets(int pulseTicks, double chance) {
    }
}
