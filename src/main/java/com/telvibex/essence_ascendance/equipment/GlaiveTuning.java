/*
 * Holds Glaive balance numbers and the curves built from them. Stab and swipe tip distances grow
 * linearly from the rest tip to the configured range, and the swipe angle follows an eased sweep.
 * Per-tier range caps are also kept here. ActionPhases validates each action's tick phases and
 * turns a resolved action rate into the recovery ticks left over after those phases.
 */
package com.telvibex.essence_ascendance.equipment;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Authoritative Glaive balance for the weapon execution modes.
 */
public final class GlaiveTuning {
    /** Resolved handler-local data key. */
    public static final String PERSONALIZED_RANGE = "maximum_attack_range";

    public static final double MAXIMUM_RANGE = 30.0D;

    public static final double MAXIMUM_PIVOT_STEP = 16.0D;

    public static final float STRONG_HIT_THRESHOLD = 0.9F;
    public static final double DAMAGE_MULTIPLIER = 1.0D;
    public static final double ATTACK_SPEED_MULTIPLIER = 0.75D;
    public static final double DURABILITY_MULTIPLIER = 1.0D;
    public static final double SWIPE_ARC_DEGREES = 120.0D;

    /**
     * Stab has no extension phase, so its reach comes entirely from the four outward ticks,
     * followed by two retraction ticks.
     */
    public static final ActionPhases STAB = new ActionPhases(0.500D, 0, 4, 2, 0.500D, 7);
    public static final ActionPhases SWIPE = new ActionPhases(1.000D, 1, 5, 3, 1.000D, 14);

    private GlaiveTuning() {
    }

    /**
     * Linear interpolation over the stab's outward ticks: at 2 of 4 ticks the tip sits halfway
     * between REST_TIP and the range, and after 4 ticks it holds at the full range.
     */
    public static double stabTipDistance(double configuredRange, double elapsedTicks) {
        return WeaponActionGeometry.REST_TIP
                + (configuredRange - WeaponActionGeometry.REST_TIP)
                * Math.clamp(elapsedTicks / STAB.outwardTicks(), 0.0D, 1.0D);
    }

    /**
     * The swipe reaches full range within its single extension tick, then keeps that distance
     * while the angle sweeps.
     */
    public static double swipeTipDistance(double configuredRange, double elapsedTicks) {
        return WeaponActionGeometry.REST_TIP
                + (configuredRange - WeaponActionGeometry.REST_TIP)
                * Math.clamp(elapsedTicks / SWIPE.extensionTicks(), 0.0D, 1.0D);
    }

    public static double swipeAngle(double elapsedTicks) {
        // Sweep progress starts only after extension, so with 1 extension and 5 outward ticks, 3.5
        // elapsed ticks gives 0.5.
        double progress = Math.clamp((elapsedTicks - SWIPE.extensionTicks()) / SWIPE.outwardTicks(), 0.0D, 1.0D);
        // Smoothstep easing makes the sweep start and end slowly. At 0 the angle is -60 degrees,
        // at 0.5 it is 0, and at 1 it is +60.
        double eased = progress * progress * (3.0D - 2.0D * progress);
        return SWIPE_ARC_DEGREES * (eased - 0.5D);
    }

    /**
     * The switch has no default, so every new tier needs a case here.
     */
    public static double maximumRange(EquipmentTier tier) {
        return switch (tier) {
            case LATENT -> 4.0D;
            case DORMANT -> 5.0D;
            case AWAKENED -> 6.0D;
            case RESONANT -> 8.0D;
            case ASCENDANT -> 9.0D;
            case TRANSCENDENT -> 10.0D;
        };
    }

    /**
     * Returns the tier-based upper bound for the stack.
     * Fracturing overrides the authored tier with the lowest one.
     */
    public static double maximumRange(ItemStack stack) {
        // A fractured stack is capped at 4.0 whatever its stored tier.
        return maximumRange(FracturedEquipmentData.isFractured(stack)
                ? EquipmentTier.LATENT
                : EquipmentTierData.tier(stack));
    }

    public static double maximumRange(Player player, ItemStack stack) {
        return EquipmentAttackRange.maximum(player, stack);
    }

    public record ActionPhases(
            double damageScalar,
            int extensionTicks,
            int outwardTicks,
            int retractionTicks,
            double cadenceScale,
            int minimumCycleTicks) {
        /**
         * The minimum cycle must exceed the phase total by at least one tick, so recoveryTicks
         * never returns less than 1.
         */
        public ActionPhases {
            if (!Double.isFinite(damageScalar) || damageScalar <= 0.0D
                    || extensionTicks < 0 || outwardTicks <= 0 || retractionTicks <= 0
                    || !Double.isFinite(cadenceScale) || cadenceScale <= 0.0D
                    || minimumCycleTicks < extensionTicks + outwardTicks + retractionTicks + 1) {
                throw new IllegalArgumentException("Invalid weapon action tuning");
            }
        }

        /**
         * If the scaled rate is shorter than the minimum cycle, the minimum is used: Stab then
         * recovers for 1 tick and Swipe for 5.
         */
        public int recoveryTicks(double resolvedActionsPerSecond) {
            int cycle = Math.max(
                    minimumCycleTicks,
                    (int) Math.ceil(
                            EquipmentWeaponService.rateToTicks(resolvedActionsPerSecond) * cadenceScale));
            return cycle - extensionTicks - outwardTicks - retractionTicks;
        }
    }
}
