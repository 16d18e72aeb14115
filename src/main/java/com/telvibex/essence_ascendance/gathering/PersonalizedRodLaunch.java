/*
 * Works out the pull a rod applies to a hooked entity. Non-mobs, mobs whose launch perk is not
 * above 1, and pulls that have reached the force ramp all get the ordinary RodPullMath force.
 * Otherwise a boosted, steerable launch force is built and bounded by MobLaunchEnvelope. The bound
 * uses a radius taken from the narrowest tracking, view and size distance. That result goes
 * through captureEntityForce and is then bounded once more. Perk values come from the active
 * personalized profile and are clamped to the range 1 to 100.
 */
package com.telvibex.essence_ascendance.gathering;

import com.telvibex.essence_ascendance.config.FishingRodBalanceSettings;
import com.telvibex.essence_ascendance.equipment.EquipmentFishingRodService;
import com.telvibex.essence_ascendance.equipment.personalized.PersonalizedEquipmentService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Rod pull force for entities, including personalized mob launch perks. */
public final class PersonalizedRodLaunch {
    private PersonalizedRodLaunch() {}

    /** Personalized mob launch multiplier; 1 for anything that is not a mob. */
    public static double multiplier(ServerPlayer owner, ItemStack stack, Entity target) {
        if (!(target instanceof Mob)) {
            return 1.0D;
        }
        // Falls back to 1 when no profile is active; a perk of 250 becomes 100 and one of 0.5
        // becomes 1.
        return PersonalizedEquipmentService.active(owner, stack)
                .map(profile -> Math.clamp(
                        profile.perk("mob_opening_launch", 1.0D), 1.0D, 100.0D))
                .orElse(1.0D);
    }

    /**
     * Builds a fresh OpeningFrame from toward and velocity, then delegates to the full overload.
     */
    public static Vec3 force(ServerPlayer owner, ItemStack stack, Entity target, Vec3 toward, Vec3 velocity,
                             EquipmentFishingRodService.Context context, int poweredTicks,
                             FishingRodBalanceSettings policy, double resistance,
                             double entityViewScale) {
        return force(owner, stack, target, toward, velocity, context, poweredTicks, policy,
                resistance, entityViewScale, new RodPullMath.OpeningFrame(toward, velocity));
    }

    public static Vec3 force(ServerPlayer owner, ItemStack stack, Entity target, Vec3 toward, Vec3 velocity,
                             EquipmentFishingRodService.Context context, int poweredTicks,
                             FishingRodBalanceSettings policy, double resistance,
                             double entityViewScale, RodPullMath.OpeningFrame frame) {
        double multiplier = multiplier(owner, stack, target);
        // Steering is only looked up when a launch boost applies, with the same 1 to 100 clamp.
        double steering = multiplier > 1.0D
                ? PersonalizedEquipmentService.active(owner, stack)
                        .map(profile -> Math.clamp(
                                profile.perk("mob_launch_steering", 1.0D), 1.0D, 100.0D))
                        .orElse(1.0D)
                : 1.0D;
        // Computed with unit multipliers; this is the result for every case that gets no launch
        // boost.
        Vec3 ordinary = RodPullMath.entityForce(toward, velocity, owner.getLookAngle(),
                context.baseline(), poweredTicks, policy, context.targetForceMultiplier(),
                resistance, 1.0D, 1.0D, frame);
        if (multiplier <= 1.0D || poweredTicks >= policy.forceRampTicks()) {
            return ordinary;
        }
        // A multiplier above 1 only comes from a Mob target, so this cast holds.
        Mob mob = (Mob) target;
        // Choose the narrowest of EntityType tracking, the player's view/simulation radius and the size-based range.
        double nativeDistance = Math.min(mob.getType().getCategory().getDespawnDistance(),
                mob.getType().clientTrackingRange() * 16.0D);
        PlayerList players = owner.level().getServer().getPlayerList();
        int viewDistance = Math.min(players.getViewDistance(), owner.requestedViewDistance());
        // For example, a view distance of 10 chunks and a simulation distance of 8 give (8 - 1) *
        // 16 = 112 blocks; Math.max keeps a distance of 0 from turning negative.
        nativeDistance = Math.min(nativeDistance, Math.max(0, Math.min(viewDistance,
                players.getSimulationDistance()) - 1) * 16.0D);
        // For example, a box size of 0.6 at scale 1 caps the range at 38.4 blocks.
        nativeDistance = Math.min(nativeDistance, mob.getBoundingBox().getSize() * 64.0D * entityViewScale);
        Vec3 boosted = RodPullMath.entityLaunchForce(toward, velocity,
                owner.getLookAngle(), context.baseline(), poweredTicks, policy,
                context.targetForceMultiplier(), resistance, multiplier, steering, frame);
        // The envelope measures distance from its origin, so the mob's position is made relative
        // to the player.
        Vec3 offset = mob.position().subtract(owner.position());
        // For example, a native distance of 112 gives a radius of 100.8.
        double radius = nativeDistance * MobLaunchEnvelope.DISTANCE_FRACTION;
        double gravity = mob.getAttributeValue(Attributes.GRAVITY);
        // This first bound subtracts settlingDistance, which leaves a margin before the capture
        // step reshapes the force.
        Vec3 limited = MobLaunchEnvelope.limit(offset, velocity, boosted, gravity,
                mob.isNoGravity(), radius - policy.settlingDistance());
        Vec3 captured = RodPullMath.captureEntityForce(toward, velocity, owner.getLookAngle(),
                context.baseline(), poweredTicks, policy, context.targetForceMultiplier(),
                resistance, multiplier, frame, limited);
        // The captured force can differ from the limited one, so it is bounded again against the
        // full radius.
        return MobLaunchEnvelope.limit(offset, velocity, captured, gravity,
                mob.isNoGravity(), radius);
    }
}
