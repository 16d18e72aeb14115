/*
 * Checks that an aim or motion vector exists and has finite components before it is used.
 */
package com.telvibex.essence_ascendance.projectile;

import net.minecraft.world.phys.Vec3;

/** Guards for projectile aim and motion vectors. */
public final class ProjectileControlMath {
    private ProjectileControlMath() {
    }

    /**
     * False for a null vector or for any NaN or infinite component.
     */
    public static boolean finite(Vec3 vector) {
        return vector != null && Double.isFinite(vector.x) && Double.isFinite(vector.y) && Double.isFinite(vector.z);
    }
}
