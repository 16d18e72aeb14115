/*
 * Computes per-tick pull vectors for a fishing-rod tether, either toward a fixed anchor
 * (anchorForce) or applied to a hooked entity (entityForce). Every pull path ends in the private
 * twelve-argument force. That method blends a lead direction with the lateral part of the aim
 * while the opening weight lasts, ramps acceleration with powered ticks, and caps the pull at the
 * speed still missing toward a target speed. Entity pulls then pass through captureEntityForce,
 * which trims and brakes inward horizontal closing speed. An OpeningFrame carries the direction
 * and velocity captured when the pull opened; when it is null, one is built from the current
 * anchor and velocity. skiingStep separately measures plausible horizontal travel between two
 * positions.
 */
package com.telvibex.essence_ascendance.gathering;

import com.telvibex.essence_ascendance.config.FishingRodBalanceSettings;

import net.minecraft.world.phys.Vec3;

public final class RodPullMath {
    private RodPullMath() {
    }

    /** Full-strength pull toward an anchor, with gravity compensation while the anchor is above. */
    public static Vec3 anchorForce(
            Vec3 toward,
            Vec3 horizontalVelocity,
            Vec3 aim,
            FishingRodBalanceSettings.Tier tier,
            int poweredTicks,
            FishingRodBalanceSettings policy,
            double gravity
    ) {
        // Fixed anchors use full strength and no resistance, so only tier, powered ticks and
        // distance shape the base pull.
        Vec3 force = force(toward, horizontalVelocity, aim, tier, poweredTicks, policy, 1.0, 0.0);
        // While the anchor is above, upward gravity compensation is added; it is never negative
        // and at most the tier's maximum force, so gravity 0.08 with maximum force 0.05 adds 0.05.
        if (toward.y > 0.0) force = force.add(0.0, Math.min(tier.maximumForce(), Math.max(0.0, gravity)), 0.0);
        // Rescaling keeps the direction but caps the length at forceLimit, so the gravity term
        // cannot push the total past that limit.
        double limit = forceLimit(tier, poweredTicks, policy);
        double length = force.length();
        return length > limit ? force.scale(limit / length) : force;
    }

    public static Vec3 force(
            Vec3 toward,
            Vec3 horizontalVelocity,
            Vec3 aim,
            FishingRodBalanceSettings.Tier tier,
            int poweredTicks,
            FishingRodBalanceSettings policy,
            double strength,
            double resistance
    ) {
        // An opening multiplier of 1 gives no opening speed bonus and no multiplied opening
        // impulse.
        return force(toward, horizontalVelocity, aim, tier, poweredTicks, policy, strength, resistance, 1.0);
    }

    public static Vec3 force(
            Vec3 toward,
            Vec3 horizontalVelocity,
            Vec3 aim,
            FishingRodBalanceSettings.Tier tier,
            int poweredTicks,
            FishingRodBalanceSettings policy,
            double strength,
            double resistance,
            double openingMultiplier
    ) {
        // Passing the unit direction as both lead target and steering axis keeps the straight line
        // as the lead and mixes in only the aim's component perpendicular to it; a driven tether
        // length of 1 leaves the steering fraction unweighted.
        return force(toward, horizontalVelocity, aim, tier, poweredTicks, policy, strength, resistance,
                openingMultiplier, 1.0, toward.normalize(), toward.normalize());
    }

    /**
     * Pull applied to a hooked entity: the launch force, then limited by the horizontal
     * capture allowance.
     */
    public static Vec3 entityForce(
            Vec3 horizontalAnchor,
            Vec3 horizontalVelocity,
            Vec3 aim,
            FishingRodBalanceSettings.Tier tier,
            int poweredTicks,
            FishingRodBalanceSettings policy,
            double strength,
            double resistance,
            double openingMultiplier,
            double drivenTetherLength,
            OpeningFrame openingFrame
    ) {
        // The launch force is computed first and handed whole to captureEntityForce, which can
        // reduce its inward horizontal part and add outward braking but never adds inward push.
        Vec3 launch = entityLaunchForce(
                horizontalAnchor,
                horizontalVelocity,
                aim,
                tier,
                poweredTicks,
                policy,
                strength,
                resistance,
                openingMultiplier,
                drivenTetherLength,
                openingFrame
        );
        return captureEntityForce(
                horizontalAnchor,
                horizontalVelocity,
                aim,
                tier,
                poweredTicks,
                policy,
                strength,
                resistance,
                openingMultiplier,
                openingFrame,
                launch
        );
    }

    /** Pull steered around the opening frame's direction; zero for invalid or degenerate input. */
    public static Vec3 entityLaunchForce(
            Vec3 horizontalAnchor,
            Vec3 horizontalVelocity,
            Vec3 aim,
            FishingRodBalanceSettings.Tier tier,
            int poweredTicks,
            FishingRodBalanceSettings policy,
            double strength,
            double resistance,
            double openingMultiplier,
            double drivenTetherLength,
            OpeningFrame openingFrame
    ) {
        // Non-finite input, or an anchor closer than about 1e-7, yields no pull because no
        // direction can be taken from it.
        if (!Double.isFinite(horizontalAnchor.lengthSqr())
                || !Double.isFinite(horizontalVelocity.lengthSqr())
                || horizontalAnchor.lengthSqr() < 1.0e-14) return Vec3.ZERO;
        // Without a frame, the opening direction and velocity are the current ones, so steering
        // happens around the present line to the anchor.
        if (openingFrame == null) openingFrame = new OpeningFrame(horizontalAnchor, horizontalVelocity);
        // inward keeps the opening's vertical slope; horizontalInward drops it so the horizontal
        // lead can be faded on its own.
        Vec3 inward = openingFrame.toward().normalize();
        Vec3 horizontalInward = new Vec3(inward.x, 0.0, inward.z);
        // The horizontal lead is kept only while the anchor still lies on the opening's inward
        // side, otherwise the dot product is not positive and the lead is 0. With settling
        // distance 2, a horizontal distance of 3 gives 0.5, 4 or more gives 1, and 2 or less gives
        // 0.
        double horizontal = horizontalAnchor.dot(horizontalInward) > 0
                ? Math.clamp(
                        (horizontalAnchor.horizontalDistance() - policy.settlingDistance())
                                / policy.settlingDistance(),
                        0.0,
                        1.0
                )
                : 0.0;
        // The horizontal lead fades out as the target comes within the settling distance.
        Vec3 launchTarget = horizontalInward.scale(horizontal).add(0.0, inward.y, 0.0);
        // The faded launch target leads the blend, while the full opening inward direction is the
        // axis against which the aim's lateral part is measured.
        return force(
                horizontalAnchor,
                horizontalVelocity,
                aim,
                tier,
                poweredTicks,
                policy,
                strength,
                resistance,
                openingMultiplier,
                drivenTetherLength,
                launchTarget,
                inward
        );
    }

    /**
     * Limits the inward horizontal part of {@code force} so that closing speed stays within the
     * retained opening speed plus the aimed and distance-based allowance, braking any excess.
     */
    public static Vec3 captureEntityForce(
            Vec3 horizontalAnchor,
            Vec3 horizontalVelocity,
            Vec3 aim,
            FishingRodBalanceSettings.Tier tier,
            int poweredTicks,
            FishingRodBalanceSettings policy,
            double strength,
            double resistance,
            double openingMultiplier,
            OpeningFrame openingFrame,
            Vec3 force
    ) {
        // Uses the same default as entityLaunchForce, so both steps see one frame when the caller
        // passes null.
        if (openingFrame == null) openingFrame = new OpeningFrame(horizontalAnchor, horizontalVelocity);
        // command is the effective strength: negative strength counts as 0 and resistance is
        // clamped to [0, 1], so strength 0.8 with resistance 0.25 gives 0.6.
        double command = Math.max(0.0, strength) * (1.0 - Math.clamp(resistance, 0.0, 1.0));
        double horizontalDistance = horizontalAnchor.horizontalDistance();
        // With no command, no horizontal separation or a non-finite velocity, the launch force
        // passes through unlimited.
        if (command <= 0.0 || horizontalDistance < 1.0e-7 || !Double.isFinite(horizontalVelocity.lengthSqr())) return force;

        // Unit horizontal vector from the entity toward the anchor; closing speed is measured
        // along it.
        Vec3 inward = new Vec3(
                horizontalAnchor.x / horizontalDistance,
                0.0,
                horizontalAnchor.z / horizontalDistance
        );
        double horizontalClosing = horizontalVelocity.dot(inward);
        // Closing speed the opening already had is kept as allowance; moving away at the opening
        // gives no allowance rather than a deduction.
        double launchClosing = Math.max(0.0, openingFrame.velocity().dot(inward));
        double openingWeight = openingWeight(poweredTicks, policy);
        Vec3 steering = aim != null && Double.isFinite(aim.lengthSqr()) ? aim.normalize() : Vec3.ZERO;
        // Only the aim's inward share earns extra allowance, and only while the opening weight is
        // positive.
        double commandedSpend = Math.max(0.0, steering.dot(inward))
                * tier.reelSpeed()
                * openingMultiplier
                * openingWeight;
        // The opening multiplier's speed bonus fades out over the force ramp.
        double openingSpeedMultiplier = 1.0
                + (Math.max(1.0, openingMultiplier) - 1.0) * openingWeight;
        double capability = tier.reelSpeed() * openingSpeedMultiplier;
        // The distance allowance is a quarter of the distance beyond the settling distance, capped
        // at the reel capability; distance 10, settling 2 and capability 1.5 give min(1.5, 2.0) =
        // 1.5.
        double poleSpend = Math.min(
                capability,
                Math.max(0.0, horizontalDistance - policy.settlingDistance()) * 0.25
        );
        double allowance = launchClosing + commandedSpend + poleSpend;

        // Trim the added inward push first, then brake any closing speed still above the allowance.
        double addedClosing = force.dot(inward);
        // Example: current closing 0.8, added 0.1 and allowance 0.6 give excess 0.3; trim removes
        // the 0.1 of added push, and braking covers the remaining 0.2 unless the limit is lower.
        double excess = Math.max(0.0, horizontalClosing + addedClosing - allowance);
        double trim = Math.min(Math.max(0.0, addedClosing), excess);
        force = force.subtract(inward.scale(trim));

        // The opening budget lets early ticks push and brake harder than the tier maximum, scaled
        // by the opening multiplier.
        double openingBudget = openingImpulse(tier, policy)
                * Math.max(1.0, openingMultiplier)
                * openingWeight;
        // The limit scales with command, so a half-strength pull may push and brake only half as
        // hard.
        double limit = Math.max(forceLimit(tier, poweredTicks, policy), openingBudget) * command;
        double braking = Math.min(excess - trim, limit);
        force = force.subtract(inward.scale(braking));
        double length = force.length();
        // The final cap keeps the direction, so launch and braking together never exceed the
        // limit.
        return length > limit ? force.scale(limit / length) : force;
    }

    private static Vec3 force(
            Vec3 toward,
            Vec3 horizontalVelocity,
            Vec3 aim,
            FishingRodBalanceSettings.Tier tier,
            int poweredTicks,
            FishingRodBalanceSettings policy,
            double strength,
            double resistance,
            double openingMultiplier,
            double drivenTetherLength,
            Vec3 leadTarget,
            Vec3 envelopeInward
    ) {
        double distance = toward.length();
        // A zero-length or non-finite offset, or a non-finite velocity, yields no force.
        if (!Double.isFinite(distance) || distance < 1.0e-7 || !Double.isFinite(horizontalVelocity.lengthSqr())) {
            return Vec3.ZERO;
        }
        // Multipliers below 1 or non-finite ones are treated as 1, so the opening never weakens
        // the pull.
        if (!Double.isFinite(openingMultiplier) || openingMultiplier < 1.0) openingMultiplier = 1.0;
        Vec3 baseDirection = toward.scale(1.0 / distance);
        Vec3 direction = baseDirection;
        double openingWeight = openingWeight(poweredTicks, policy);
        if (openingWeight > 0.0 && aim != null && Double.isFinite(aim.lengthSqr())) {
            // Blend the lead target with the part of the aim perpendicular to the steering axis.
            Vec3 steering = aim.normalize();
            // lateral is the aim with its component along the steering axis removed.
            Vec3 lateral = steering.subtract(envelopeInward.scale(steering.dot(envelopeInward)));
            double steered = policy.steeringFraction() * openingWeight;
            double lateralMultiplier = Math.max(1.0, drivenTetherLength);
            // Longer driven tethers raise the lateral share while keeping it below 1: steered s
            // becomes s·m/(1−s+s·m). For example, s 0.25 with m 3 becomes 0.5, and m 1 leaves s
            // unchanged.
            steered = steered * lateralMultiplier
                    / (1.0 - steered + steered * lateralMultiplier);
            direction = leadTarget.scale(1.0 - steered)
                    .add(lateral.scale(steered))
                    .normalize();
        }
        // Inside the settling distance the pull scales down linearly, reaching zero at the anchor.
        double settle = Math.clamp(distance / policy.settlingDistance(), 0.0, 1.0);
        // Example with 10 ramp ticks and 4 powered ticks: ramp (4+1)/10 = 0.5 and opening weight 1
        // − 4/10 = 0.6.
        double ramp = Math.clamp((poweredTicks + 1.0) / policy.forceRampTicks(), 0.0, 1.0);
        // The larger of the fading opening impulse and the ramped tier acceleration wins, so the
        // first ticks are not weak while the ramp builds.
        double acceleration = Math.max(
                openingImpulse(tier, policy) * openingWeight * openingMultiplier,
                Math.min(tier.maximumForce(), tier.acceleration() * (poweredTicks + 1)) * ramp
        );
        acceleration *= settle * Math.max(0.0, strength) * (1.0 - Math.clamp(resistance, 0.0, 1.0));
        double openingSpeedMultiplier = 1.0 + (openingMultiplier - 1.0) * openingWeight;
        // Target speed is the reel speed, also limited to a quarter of the distance so it slows
        // near the anchor; both terms get the opening bonus.
        double targetSpeed = Math.min(
                tier.reelSpeed() * openingSpeedMultiplier,
                distance * 0.25 * openingSpeedMultiplier
        );
        // Only the speed still missing along the chosen direction is requested, so a target
        // already moving fast enough gets no push and never a backward one.
        double desired = Math.max(0.0, targetSpeed - horizontalVelocity.dot(direction));
        return direction.scale(Math.min(acceleration, desired));
    }

    private static double forceLimit(FishingRodBalanceSettings.Tier tier, int poweredTicks,
            FishingRodBalanceSettings policy) {
        // The limit never drops below the tier maximum; the opening impulse raises it only while
        // the opening weight is positive.
        return Math.max(tier.maximumForce(), openingImpulse(tier, policy) * openingWeight(poweredTicks, policy));
    }

    private static double openingImpulse(FishingRodBalanceSettings.Tier tier, FishingRodBalanceSettings policy) {
        // The impulse is capped by reel speed and by the maximum force summed over the whole ramp.
        return Math.min(tier.reelSpeed(), tier.maximumForce() * policy.forceRampTicks());
    }

    private static double openingWeight(int poweredTicks, FishingRodBalanceSettings policy) {
        // Starts at 1 on tick 0, falls linearly to 0 at forceRampTicks, and stays 0 on later
        // ticks.
        return Math.clamp(1.0 - poweredTicks / (double) policy.forceRampTicks(), 0.0, 1.0);
    }

    public static double skiingStep(
            Vec3 previous,
            Vec3 current,
            boolean activeAnchor,
            boolean waterSurface,
            boolean boatOrOtherRiding,
            boolean teleportOrReplacement,
            double maxPlausibleStep
    ) {
        // Counts nothing without a previous position, an active anchor and a water surface, or
        // while riding, or after a teleport or replacement.
        if (previous == null || !activeAnchor || !waterSurface || boatOrOtherRiding || teleportOrReplacement) return 0.0;
        Vec3 delta = current.subtract(previous);
        // Steps whose full 3D length exceeds maxPlausibleStep are discarded rather than clipped;
        // the returned distance ignores vertical movement.
        if (!Double.isFinite(delta.lengthSqr()) || delta.length() > maxPlausibleStep) return 0.0;
        return delta.horizontalDistance();
    }

    /**
     * captureEntityForce reads only the velocity of this frame, and entityLaunchForce reads only
     * the direction.
     */
    public record OpeningFrame(Vec3 toward, Vec3 velocity) {
    }
}
