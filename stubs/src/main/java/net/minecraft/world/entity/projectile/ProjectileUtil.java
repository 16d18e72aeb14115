// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil: what a projectile meets along this tick's movement.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The nearest entity passing the filter before the first solid block on the move, else the block hit (or a miss). */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position(), move = projectile.getDeltaMovement();
        HitResult hit = projectile.level().clip(new ClipContext(from, from.add(move), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        Vec3 to = hit.getLocation();
        double best = Double.MAX_VALUE;
        for (Entity target : projectile.level().getEntities(projectile, projectile.getBoundingBox().expandTowards(move).inflate(1.0), filter::test)) {
            Optional<Vec3> point = target.getBoundingBox().inflate(0.3).clip(from, to);
            if (point.isPresent() && from.distanceToSqr(point.get()) < best) {
                best = from.distanceToSqr(point.get());
                hit = new EntityHitResult(target, point.get());
            }
        }
        return hit;
    }
}
