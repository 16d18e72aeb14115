/*
 * Follows the trajectory of one movement session from a start point. begin sets the start and
 * current point, and each later sample on a new tick either advances the point and adds to the
 * horizontal and 3D path totals or ends the session. Any sample that breaks continuity or exceeds
 * the step limit calls stop and returns a discontinuity sample of zeros. A sample on the same
 * tick, or one marked not accepted, reports the current totals without moving.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.Objects;

public final class MovementSessionTracker {
    /**
     * Both path totals saturate at this value rather than growing further.
     */
    public static final double PATH_CAP = 1_000_000;
    private String sessionId, dimension;
    private long lastTick;
    private double startX, startY, startZ, x, y, z, horizontalPath, spatialPath;

    public record Sample(boolean accepted, boolean discontinuity, double horizontalStep,
                         double spatialStep, double horizontalDisplacement,
                         double verticalDisplacement, double horizontalPath, double spatialPath) {
    }

    /**
     * Calling this again discards the previous session and zeroes its path totals.
     */
    public void begin(String sessionId, String dimension, long tick, double x, double y, double z) {
        if (sessionId == null || sessionId.isBlank() || sessionId.length() > 256
                || dimension == null || dimension.isBlank() || dimension.length() > 256
                || tick < 0 || !finite(x, y, z))
            throw new IllegalArgumentException("Invalid trajectory start");
        this.sessionId = sessionId;
        this.dimension = dimension;
        lastTick = tick;
        this.x = startX = x;
        this.y = startY = y;
        this.z = startZ = z;
        spatialPath = horizontalPath = 0;
    }

    public boolean active() {
        return sessionId != null;
    }

    public String sessionId() {
        return sessionId;
    }

    /**
     * Only the session, the dimension and the totals are cleared, and the last position and tick
     * remain until the next begin overwrites them.
     */
    public void stop() {
        sessionId = dimension = null;
        spatialPath = horizontalPath = 0;
    }

    /**
     * Derives the steps as straight lines from the last point. For example, going from (0,0,0) to
     * (3,12,4) gives a horizontal step of 5 and a spatial step of 13.
     */
    public Sample sample(String dimension, long tick, double x, double y, double z,
                         double maximumStep, boolean accepted) {
        double horizontal = Math.hypot(x - this.x, z - this.z);
        double spatial = Math.hypot(horizontal, y - this.y);
        return sample(dimension, tick, x, y, z, maximumStep, accepted, horizontal, spatial);
    }

    public Sample sample(String dimension, long tick, double x, double y, double z,
                         double maximumStep, boolean accepted, double horizontal, double spatial) {
        // An inactive tracker reports a discontinuity without any further checks.
        if (!active()) return new Sample(false, true, 0, 0, 0, 0, 0, 0);
        // Rejects a dimension change, a tick going backwards, non-finite values, a non-positive
        // limit, a spatial step shorter than the horizontal step, or a step or straight-line jump
        // beyond maximumStep.
        if (!Objects.equals(this.dimension, dimension) || tick < lastTick
                || !finite(x, y, z) || !Double.isFinite(maximumStep) || maximumStep <= 0
                || !Double.isFinite(horizontal) || !Double.isFinite(spatial)
                || horizontal < 0 || spatial < horizontal
                || spatial > maximumStep
                || Math.hypot(Math.hypot(x - this.x, z - this.z), y - this.y) > maximumStep) {
            stop();
            return new Sample(false, true, 0, 0, 0, 0, 0, 0);
        }
        // This check comes after the limit checks, so even an unaccepted or repeated-tick sample
        // ends the session when it jumps too far.
        if (tick == lastTick || !accepted) return current(false, false, 0, 0);
        // Reported path lengths may not be shorter than the straight-line displacement
        if (horizontal + 1e-7 < Math.hypot(x - this.x, z - this.z)
                || spatial + 1e-7 < Math.hypot(Math.hypot(x - this.x, z - this.z), y - this.y)) {
            stop();
            return new Sample(false, true, 0, 0, 0, 0, 0, 0);
        }
        lastTick = tick;
        this.x = x;
        this.y = y;
        this.z = z;
        // Each step is added before clamping, so a total already at PATH_CAP stays there.
        horizontalPath = Math.min(PATH_CAP, horizontalPath + horizontal);
        spatialPath = Math.min(PATH_CAP, spatialPath + spatial);
        return current(true, false, horizontal, spatial);
    }

    /**
     * The horizontal displacement is a distance from the start, while the vertical one keeps its
     * sign, so starting at y 64 and now at y 60 gives -4.
     */
    private Sample current(boolean accepted, boolean discontinuity,
                           double horizontal, double spatial) {
        return new Sample(accepted, discontinuity, horizontal, spatial,
                Math.hypot(x - startX, z - startZ), y - startY, horizontalPath, spatialPath);
    }

    private static boolean finite(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }
}
