/*
 * Computes the world point a player is aiming at and turns it into a weapon pose. pose builds a
 * view frame from the eye position and view angles, asks target for the nearest hit along that
 * frame's forward ray, and passes both, with the previous pose, to GlaiveGrip.rigidAim. target
 * checks blocks first, then lets any pickable entity that is strictly closer replace the block
 * hit.
 */
package com.telvibex.essence_ascendance.equipment;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class WeaponActionAim {
    private WeaponActionAim() {}

    public static WeaponActionGeometry.Pose pose(Player player, WeaponActionGeometry.Pose previous, double attachment, double maximumDistance) {
        // Pitch is clamped to the range -90 to 90 degrees before the frame is built, so the view
        // direction never tips past straight up or straight down.
        WeaponActionGeometry.Pose view = GlaiveGrip.frame(
                player.getEyePosition(), player.getYRot(), Math.clamp(player.getXRot(), -90.0F, 90.0F));
        return GlaiveGrip.rigidAim(view, player.yBodyRot, player.getMainArm(), player.getScale(),
                target(player, view, maximumDistance), attachment, previous);
    }

    public static Vec3 target(Player player, WeaponActionGeometry.Pose view, double maximumDistance) {
        Level level = player.level();
        Vec3 start = view.pivot();
        Vec3 end = start.add(view.forward().scale(maximumDistance));
        CollisionContext context = CollisionContext.of(player);
        Vec3 block = BlockGetter.traverseBlocks(start, end, player, (ignored, position) -> {
            // An unloaded position, or one outside the build height or world border, is treated as
            // a full solid cube. The ray stops where it enters that cube, or at start if the clip
            // misses.
            if (!level.hasChunkAt(position) || level.isOutsideBuildHeight(position) || !level.getWorldBorder().isWithinBounds(position)) {
                return new AABB(position).clip(start, end).orElse(start);
            }
            BlockHitResult hit = level.getBlockState(position)
                    .getCollisionShape(level, position, context).clip(start, end, position);
            // A null result lets the traversal continue to the next block, and the miss function
            // also returns null, so block is null when no collision shape is crossed.
            return hit == null ? null : hit.getLocation();
        }, ignored -> null);
        Vec3 nearest = block;
        // With no block hit, the threshold is the squared maximum distance. For example, a
        // maximumDistance of 5 gives 25, so only entity hits strictly closer than that are taken.
        double nearestDistance = block == null ? maximumDistance * maximumDistance : start.distanceToSqr(block);
        for (Entity entity : level.getEntities(player, new AABB(start, end).inflate(1.0),
                candidate -> candidate.isAlive() && !candidate.isSpectator() && candidate.isPickable())) {
            AABB bounds = entity.getBoundingBox().inflate(entity.getPickRadius());
            // An entity whose pick-inflated box already contains the ray start counts as a hit at
            // distance zero, so it beats every other candidate.
            Vec3 hit = bounds.contains(start) ? start : bounds.clip(start, end).orElse(null);
            if (hit != null && start.distanceToSqr(hit) < nearestDistance) {
                nearest = hit;
                nearestDistance = start.distanceToSqr(hit);
            }
        }
        // Null when neither a block nor an entity was hit within range.
        return nearest;
    }
}
