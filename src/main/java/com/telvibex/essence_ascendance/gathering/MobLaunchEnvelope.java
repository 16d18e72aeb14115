package com.telvibex.essence_ascendance.gathering;

import net.minecraft.world.phys.Vec3;

/** Limits a mob launch so its forecast flight stays within a given distance of the origin. */
public final class MobLaunchEnvelope {
    /** Share of the native tracking distance a launched mob may reach. */
    public static final double DISTANCE_FRACTION = 0.90D;

    /**
     * At 320 ticks the forecast covers 16 seconds of flight.
     */
    private static final int FORECAST_TICKS = 320;

    private MobLaunchEnvelope() {}

    /** Returns the original force when it is already safe, otherwise the largest safe fraction found by bisection. */
    public static Vec3 limit(Vec3 offset, Vec3 velocity, Vec3 force, double gravity,
                             boolean noGravity, double radius) {
        if (!Double.isFinite(radius) || radius <= 0.0D || !Double.isFinite(force.lengthSqr())) {
            return Vec3.ZERO;
        }
        // Mirrors entity motion: airborne drag is 0.91, or 0.98 when gravity is off.
        double horizontalDrag = noGravity ? 0.98D : 0.91D;
        gravity = noGravity ? 0.0D : Math.max(0.0D, gravity);
        if (within(offset, velocity.add(force), gravity, horizontalDrag, radius)) {
            return force;
        }
        if (!within(offset, velocity, gravity, horizontalDrag, radius)) {
            // Already leaving the radius without any force; add none.
            return Vec3.ZERO;
        }
        double low = 0.0D;
        double high = 1.0D;
        // After 18 halvings the kept fraction is within 1/262144 of the largest one that stays
        // inside the radius.
        for (int i = 0; i < 18; i++) {
            double middle = (low + high) * 0.5D;
            if (within(offset, velocity.add(force.scale(middle)), gravity, horizontalDrag, radius)) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return force.scale(low);
    }

    /** Maximum distance from the origin reached over the forecast, with the path floored at the start height. */
    public static double maximumDistance(Vec3 offset, Vec3 velocity, double gravity, double horizontalDrag) {
        double x = offset.x;
        double y = offset.y;
        double z = offset.z;
        double vx = velocity.x;
        double vy = velocity.y;
        double vz = velocity.z;
        // The floor is the lower of the origin height and the start height, so the path cannot
        // sink below the ground it started on.
        double floor = Math.min(0.0D, offset.y);
        double maximum = offset.lengthSqr();
        for (int i = 0; i < FORECAST_TICKS; i++) {
            x += vx;
            y += vy;
            z += vz;
            if (y < floor && vy < 0.0D) {
                y = floor;
                vy = 0.0D;
            }
            maximum = Math.max(maximum, x * x + y * y + z * z);
            vx *= horizontalDrag;
            vz *= horizontalDrag;
            // Gravity is applied before the vertical 0.98 drag, matching the order of each tick.
            vy = (vy - gravity) * 0.98D;
        }
        return Math.sqrt(maximum);
    }

    private static boolean within(Vec3 offset, Vec3 velocity, double gravity,
                                  double horizontalDrag, double radius) {
        return Double.isFinite(velocity.lengthSqr())
                && maximumDistance(offset, velocity, gravity, horizontalDrag) <= radius;
    }
}
