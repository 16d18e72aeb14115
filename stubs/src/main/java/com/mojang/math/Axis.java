// Stand-in for Mojang's com.mojang.math.Axis: rotations about a unit axis.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = degrees -> new Quaternionf().rotateX((float) Math.toRadians(degrees));

    Quaternionf rotationDegrees(float degrees);
}
