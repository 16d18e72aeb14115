/*
 * Turns server-sampled weapon action snapshots into client render frames. A Timeline keeps up to
 * 16 recent snapshots and maps local time onto server sample time, one unit behind. For each frame
 * it picks the snapshot covering that time and its phase, and computes an extend/retract blend
 * weight from the prepare and retract times set in its constructor and add. The static helpers
 * sample poses within one snapshot's knots and thin knot lists before they are sent.
 */
package com.telvibex.essence_ascendance.equipment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** Interpolation and render history for an action received from the server. */
public final class WeaponActionPresentation {
    public static final int MAX_KNOTS = 256;
    private WeaponActionPresentation() {}

    public static final class Timeline {
        /**
         * Playback lag behind the newest sample, in sample-time units; it is also the span one
         * snapshot covers, so sample receives a fraction in [0, 1].
         */
        public static final double DELAY = 1.0;
        private final ArrayDeque<WeaponActionRuntime.Snapshot> history = new ArrayDeque<>();
        /**
         * Difference between server sample time and local receive time for the first snapshot;
         * frame adds it to convert local time.
         */
        private final double offset;
        private final double prepareAt;
        /**
         * Last played time; frameAt never goes backwards past it.
         */
        private double lastTime = Double.NEGATIVE_INFINITY;
        /**
         * Both stay infinite until add sees a retract, recovery or idle snapshot; until then the
         * leave term in frameAt stays at zero.
         */
        private double retractAt = Double.POSITIVE_INFINITY;
        private double recoveredAt = Double.POSITIVE_INFINITY;
        public Timeline(WeaponActionRuntime.Snapshot first, long receivedAt) { this(first, receivedAt, Double.NEGATIVE_INFINITY); }
        public Timeline(WeaponActionRuntime.Snapshot first, long receivedAt, double previousReturnAt) {
            // The blend-in starts one unit before acceptance, or later if the previous action
            // returns after that, but never later than acceptance. For example, with acceptedAt 10
            // and previousReturnAt 9.4, prepareAt is 9.4.
            offset = first.sampledAt() - receivedAt; prepareAt = Math.max(first.acceptedAt() - DELAY, Math.min(first.acceptedAt(), previousReturnAt)); add(first);
        }
        public void add(WeaponActionRuntime.Snapshot state) {
            // Keeps the earliest recovery or idle sample time, so frameAt can spot the snapshot
            // that ends the retraction.
            if (state.phase() == WeaponActionRuntime.Phase.RECOVERY || state.phase() == WeaponActionRuntime.Phase.IDLE) recoveredAt = Math.min(recoveredAt, state.sampledAt());
            // The first retract snapshot fixes retractAt at the point within its unit where its
            // last knot lies. With sampledAt 12 and a last knot at 0.5, retractAt is 11.5.
            if (state.phase() == WeaponActionRuntime.Phase.RETRACT && !Double.isFinite(retractAt))
                retractAt = state.sampledAt() - 1L + (state.knots().isEmpty() ? 1.0 : state.knots().getLast().fraction());
            // If recovery arrives without a retract snapshot ever being seen, retraction is
            // assumed to have just finished.
            if ((state.phase() == WeaponActionRuntime.Phase.RECOVERY || state.phase() == WeaponActionRuntime.Phase.IDLE) && !Double.isFinite(retractAt)) {
                GlaiveTuning.ActionPhases timing = state.mode() == WeaponActionRuntime.Mode.STAB ? GlaiveTuning.STAB : GlaiveTuning.SWIPE;
                retractAt = state.sampledAt() - timing.retractionTicks();
            }
            // A resent sample for the same time replaces the older one instead of duplicating it.
            if (!history.isEmpty() && history.getLast().sampledAt() == state.sampledAt()) history.removeLast();
            history.addLast(state); while (history.size() > 16) history.removeFirst();
        }
        public Frame frame(long now, float partial) { return frameAt(now + Math.clamp(partial, 0f, 1f) + offset - DELAY); }
        public Frame frameAt(double playedAt) {
            // Time is clamped between the last played time and the newest sample, so playback is
            // monotonic and never extrapolates.
            WeaponActionRuntime.Snapshot latest = history.getLast(); double time = Math.min(latest.sampledAt(), Math.max(lastTime, playedAt)); lastTime = time;
            WeaponActionRuntime.Snapshot selected = latest;
            // Takes the first snapshot at or after the time, since each snapshot describes the
            // unit that ends at its sampledAt; this relies on snapshots arriving in ascending
            // order.
            for (WeaponActionRuntime.Snapshot state : history) if (state.sampledAt() >= time) { selected = state; break; }
            WeaponActionRuntime.Phase phase = selected.phase();
            // A cancel in the newest snapshot overrides the phase at once. Otherwise, a first
            // recovery snapshot with several knots still shows retraction until its own sample
            // time.
            if (latest.phase() == WeaponActionRuntime.Phase.CANCELLED) phase = latest.phase();
            else if ((phase == WeaponActionRuntime.Phase.RECOVERY || phase == WeaponActionRuntime.Phase.IDLE)
                    && selected.sampledAt() == recoveredAt && selected.knots().size() > 1 && time < selected.sampledAt())
                phase = WeaponActionRuntime.Phase.RETRACT;
            GlaiveTuning.ActionPhases timing = selected.mode() == WeaponActionRuntime.Mode.STAB ? GlaiveTuning.STAB : GlaiveTuning.SWIPE;
            // Smoothstep from prepareAt to acceptedAt; the 1e-6 floor avoids dividing by zero when
            // the two are equal.
            double enter = smooth((time - prepareAt) / Math.max(1e-6, selected.acceptedAt() - prepareAt));
            double leave = smooth((time - retractAt) / timing.retractionTicks());
            float blend = extended(phase) ? (float) (enter * (1 - leave)) : 0f;
            // Fraction within the selected snapshot's unit. With sampledAt 10 and time 9.25, the
            // pose is sampled at 0.25.
            return new Frame(sample(selected, time - selected.sampledAt() + DELAY), phase, time, blend);
        }
        public int size() { return history.size(); }
        public double retractAt() { return retractAt; }
        public double prepareAt() { return prepareAt; }
        public double returnAt() { GlaiveTuning.ActionPhases t = history.getLast().mode() == WeaponActionRuntime.Mode.STAB ? GlaiveTuning.STAB : GlaiveTuning.SWIPE; return retractAt + t.retractionTicks(); }
    }
    /**
     * Cubic smoothstep clamped to [0, 1]. For example, 0.25 maps to 0.15625.
     */
    private static double smooth(double value) { double t = Math.clamp(value,0,1); return t*t*(3-2*t); }
    public record Frame(WeaponActionGeometry.Pose pose, WeaponActionRuntime.Phase phase, double time, float blend) {}
    public static boolean extended(WeaponActionRuntime.Phase phase) {
        return switch (phase) {
            case EXTEND, OUTWARD, SWEEP, RETRACT -> true;
            default -> false;
        };
    }
    /**
     * Before the first knot this yields the first pose, and past the last knot it yields the last
     * pose. A single knot always gives its pose, and with no knots the pose is interpolated
     * linearly from the previous pose to the current one.
     */
    public static WeaponActionGeometry.Pose sample(WeaponActionRuntime.Snapshot state, double fraction) {
        List<WeaponActionGeometry.Knot> knots = state.knots();
        if (knots.isEmpty()) return WeaponActionGeometry.interpolate(state.previous(), state.current(), Math.clamp(fraction, 0, 1));
        WeaponActionGeometry.Knot before = knots.getFirst();
        for (int i = 1; i < knots.size(); i++) {
            WeaponActionGeometry.Knot after = knots.get(i);
            if (after.fraction() > fraction) {
                double t = Math.clamp((fraction - before.fraction()) / (after.fraction() - before.fraction()), 0, 1);
                return WeaponActionGeometry.interpolate(before.pose(), after.pose(), t);
            }
            before = after;
        }
        return before.pose();
    }

    /** Drops knots that interpolation between their neighbours already reproduces and bounds the result at MAX_KNOTS. */
    public static List<WeaponActionGeometry.Knot> wireKnots(List<WeaponActionGeometry.Knot> source) {
        // Lists of two or fewer knots are returned as given, not copied.
        if (source.size() < 3) return source;
        ArrayList<WeaponActionGeometry.Knot> result = new ArrayList<>();
        result.add(source.getFirst());
        for (int i = 1; i < source.size() - 1; i++) {
            WeaponActionGeometry.Knot a = result.getLast(), b = source.get(i), c = source.get(i + 1);
            double span = c.fraction() - a.fraction();
            // Knot a is the last one kept, so a run of knots that lie on one line collapses to its
            // ends. Strictly increasing fractions are required so that span and the relative
            // position are valid.
            boolean redundant = span > 0 && b.fraction() > a.fraction() && c.fraction() > b.fraction()
                    && WeaponActionGeometry.motionBound(b.pose(), WeaponActionGeometry.interpolate(a.pose(), c.pose(), (b.fraction()-a.fraction())/span)) < 1e-8;
            if (!redundant) result.add(b);
        }
        result.add(source.getLast());
        if (result.size() <= MAX_KNOTS) return List.copyOf(result);
        // Past MAX_KNOTS, this thins the original source rather than the pruned list, and every
        // kept knot keeps its own pose.
        ArrayList<WeaponActionGeometry.Knot> bounded = new ArrayList<>(MAX_KNOTS);
        for (int i = 0; i < MAX_KNOTS; i++) {
            // The long product avoids int overflow, and the evenly spaced indices run from 0 to
            // size - 1, so both end knots are kept.
            WeaponActionGeometry.Knot k = source.get((int) ((long) i * (source.size()-1) / (MAX_KNOTS-1)));
            bounded.add(k);
        }
        return List.copyOf(bounded);
    }
}
