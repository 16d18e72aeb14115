/*
 * Tracks one actor's glide, sprint and surface-sprint sessions from per-tick frames and sends
 * Glide, Sprint, Surface, Momentum and AirborneHit outcomes to the sink. sample(Frame) is the main
 * driver: it skips repeated ticks, rebaselines (full stop plus re-pinned tick, dimension and
 * momentum state) on backward, ineligible, cross-dimension or inconsistent frames, and otherwise
 * feeds each active tracker in turn. Shared state between calls is the pinned dimension, last
 * tick, last known position and the obstacle ids queued by vault(). boost() and hit() only act
 * after beginGlide() has opened a glide and set the airborne marker, and vault() calls only count
 * on the next completed frame.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Composes one player's movement tracks plus rush, momentum, and strike facts. */
public final class MovementSessions {
    public record Position(double x, double y, double z) {}

    /**
     * One tick of movement facts; when observed is false the horizontal and spatial distances are
     * not checked or used as measurements.
     */
    public record Frame(
            String dimension,
            long tick,
            Position before,
            Position after,
            boolean observed,
            double horizontal,
            double spatial,
            double maximumStep,
            boolean eligible,
            boolean airborneAllowed,
            boolean supported,
            boolean wings,
            boolean sprint,
            double momentum,
            double momentumMaximum,
            boolean surfaceSupported,
            boolean momentumMovement,
            boolean rushProtected
    ) {}

    private final UUID actor;
    private final Supplier<String> identities;
    private final Consumer<MovementOutcome> sink;
    private final MovementSessionTracker glide = new MovementSessionTracker();
    private final MovementSessionTracker sprint = new MovementSessionTracker();
    private final MovementSessionTracker surface = new MovementSessionTracker();
    /**
     * Distinct obstacle ids credited to the current sprint, capped at 1024 entries and cleared
     * whenever the sprint ends.
     */
    private final Set<Long> obstacles = new HashSet<>();
    /**
     * Obstacle ids queued by vault() since the last frame; they stay queued across a skipped
     * same-tick frame and are cleared when a frame completes or on stop().
     */
    private final Set<Long> pendingObstacles = new HashSet<>();
    /**
     * airborne holds the glide session id until the actor is supported, and empty means not
     * airborne; an empty dimension means none is pinned, so the next frame may be in any
     * dimension.
     */
    private String airborne = "", dimension = "";
    private int boosts, vaults;
    /**
     * Long.MIN_VALUE means no rush, and it also lets the very first frame pass the backward-tick
     * check.
     */
    private long rushExpires = Long.MIN_VALUE;
    private long lastTick = Long.MIN_VALUE, lastBoost = Long.MIN_VALUE;
    /**
     * maximum is the last reported at-maximum momentum state; airborneHit limits hits to one per
     * airborne span.
     */
    private boolean maximum, airborneHit;
    /**
     * Last known position, which boost() samples because a boost carries no position of its own.
     */
    private double positionX, positionY, positionZ;

    public MovementSessions(UUID actor, Supplier<String> identities, Consumer<MovementOutcome> sink) {
        this.actor = Objects.requireNonNull(actor);
        this.identities = Objects.requireNonNull(identities);
        this.sink = Objects.requireNonNull(sink);
    }

    private MovementOutcome.Context context(String dimension, long tick) {
        return new MovementOutcome.Context(identities.get(), actor, dimension, tick);
    }

    /**
     * Starts a fresh glide, resets the boost count and the boost tick guard, and opens a new
     * airborne span whose marker is the glide session id.
     */
    public void beginGlide(String dimension, long tick, Position position) {
        begin(glide, dimension, tick, position);
        this.dimension = dimension;
        boosts = 0;
        airborne = glide.sessionId();
        airborneHit = false;
        lastBoost = Long.MIN_VALUE;
    }

    public void boost(String dimension, long tick) {
        // At most one boost per tick: a boost at the same or an earlier tick than the last one, or
        // in another dimension, is ignored.
        if (!glide.active() || !this.dimension.equals(dimension) || tick <= lastBoost) return;
        lastBoost = tick;
        boosts = Math.min(1024, boosts + 1);
        // Samples at the stored position with an unbounded step and no observed measurement, so
        // the boost itself adds no distance check.
        MovementSessionTracker.Sample value = glide.sample(dimension, tick, positionX, positionY, positionZ, Double.MAX_VALUE, false);
        if (value.discontinuity()) {
            // A discontinuity ends every session through stop(), but lastTick is kept.
            stop();
            return;
        }
        sink.accept(new MovementOutcome.Glide(context(dimension, tick), glide.sessionId(), boosts, value.spatialPath()));
    }

    /**
     * Sprint outcomes carry rush protection only while the frame tick is below this expiry, and
     * active() stays true while it is later than lastTick.
     */
    public void rush(long expires) { rushExpires = expires; }

    /**
     * Clears all sessions, then pins dimension and tick so another frame at this same tick is
     * skipped and the next frame only reports Momentum if its state differs from the seeded one.
     */
    public void baselineMomentum(String dimension, long tick, double momentum, double maximum) {
        stop();
        this.dimension = dimension;
        lastTick = tick;
        baselineMaximum(momentum, maximum);
    }

    public void baselineMaximum(double momentum, double maximum) {
        // At maximum only when both values are finite, the maximum is positive and momentum
        // reaches it; for example momentum 10 with maximum 10 gives true, and maximum 0 gives
        // false.
        this.maximum = Double.isFinite(momentum)
                && Double.isFinite(maximum)
                && maximum > 0.0
                && momentum >= maximum;
    }

    /**
     * Forces the next at-maximum frame to emit a Momentum outcome.
     */
    public void maximumWasBelow() { maximum = false; }

    public void vault(long obstacle) {
        // The queue holds at most 64 ids and a repeated id is stored once.
        if (pendingObstacles.size() < 64) pendingObstacles.add(obstacle);
    }

    public void hit(String dimension, long tick, String combatAction) {
        // Requires an open airborne span in the pinned dimension; after stop() the dimension is
        // empty, so hits are ignored until a frame pins one again.
        if (airborne.isEmpty() || airborneHit || !this.dimension.equals(dimension)) return;
        airborneHit = true;
        sink.accept(new MovementOutcome.AirborneHit(context(dimension, tick), airborne, combatAction));
    }

    public void sample(Frame f) {
        // A repeated tick is dropped without touching any state.
        if (f.tick() == lastTick) return;
        if (f.tick() < lastTick || !f.eligible() || (!dimension.isEmpty() && !dimension.equals(f.dimension()))) {
            baseline(f);
            return;
        }
        lastTick = f.tick();
        dimension = f.dimension();
        // Landing or a frame that disallows airborne play ends the airborne span, which allows a
        // new hit on the next span.
        if (!f.airborneAllowed() || f.supported()) {
            airborne = "";
            airborneHit = false;
        }
        // Losing wings ends the glide but leaves the airborne marker set.
        if (!f.wings()) glide.stop();
        // Observed distances must be finite, with 0 <= horizontal <= spatial <= maximumStep; for
        // example horizontal 0.3 with spatial 0.2 rebaselines.
        if (f.observed() && (!Double.isFinite(f.horizontal()) || !Double.isFinite(f.spatial())
                || f.horizontal() < 0.0 || f.spatial() < f.horizontal() || f.spatial() > f.maximumStep())) {
            baseline(f);
            return;
        }
        // Reported spatial travel may not fall below the straight line between positions: before
        // (0,0,0) and after (3,0,4) are 5 apart, so spatial 4.9 rebaselines, with 1e-7 allowed for
        // rounding.
        if (f.observed() && f.spatial() + 1.0e-7 < distance(f.before(), f.after())) {
            baseline(f);
            return;
        }
        if (glide.active()) {
            MovementSessionTracker.Sample sample = sample(glide, f);
            if (sample.discontinuity()) {
                baseline(f);
                return;
            }
            if (sample.accepted()) {
                sink.accept(new MovementOutcome.Glide(context(f.dimension(), f.tick()), glide.sessionId(), boosts,
                        sample.spatialPath()));
            }
        }
        boolean buff = Double.isFinite(f.momentum()) && Double.isFinite(f.momentumMaximum())
                && f.momentum() > 0.0 && f.momentumMaximum() > 0.0;
        boolean nowMaximum = buff && f.momentum() >= f.momentumMaximum();
        // A NaN or negative maximum never emits; the reported momentum is clamped into [0,
        // maximum], so momentum 12 with maximum 10 reports 10 of 10.
        if (nowMaximum != maximum && f.momentumMaximum() >= 0.0) {
            sink.accept(new MovementOutcome.Momentum(context(f.dimension(), f.tick()),
                    Math.max(0.0, Math.min(f.momentum(), f.momentumMaximum())), f.momentumMaximum()));
            maximum = nowMaximum;
        }
        boolean validSprint = f.sprint() && buff && f.momentumMovement();
        // Standing still on an observed frame ends the sprint and drops its vault credit just like
        // an invalid sprint.
        if (!validSprint || (f.observed() && f.horizontal() == 0.0)) {
            sprint.stop();
            obstacles.clear();
            vaults = 0;
        } else if (f.observed()) {
            if (!sprint.active()) {
                // The sprint starts one tick earlier at the frame's before position, floored at
                // tick 0, so this frame's movement becomes its first sample.
                begin(sprint, f.dimension(), Math.max(0L, f.tick() - 1L), f.before());
                obstacles.clear();
                vaults = 0;
            }
            MovementSessionTracker.Sample sample = sample(sprint, f);
            if (sample.discontinuity()) {
                baseline(f);
                return;
            }
            // Only ids not yet credited in this sprint raise the vault count; queued ids are
            // merged after the discontinuity check, since a rebaseline clears them.
            for (long obstacle : pendingObstacles) {
                if (obstacles.size() < 1024 && obstacles.add(obstacle)) vaults = Math.min(1024, vaults + 1);
            }
            if (sample.accepted()) {
                sink.accept(new MovementOutcome.Sprint(context(f.dimension(), f.tick()), sprint.sessionId(),
                        sample.horizontalPath(), vaults, f.rushProtected() && f.tick() < rushExpires));
            }
        }
        // Unlike the sprint track, surface sprinting does not need the momentum buff.
        if (!f.sprint() || !f.surfaceSupported() || (f.observed() && f.horizontal() == 0.0)) {
            surface.stop();
        } else if (f.observed()) {
            if (!surface.active()) begin(surface, f.dimension(), Math.max(0L, f.tick() - 1L), f.before());
            MovementSessionTracker.Sample sample = sample(surface, f);
            if (sample.discontinuity()) {
                baseline(f);
                return;
            }
            if (sample.accepted()) {
                sink.accept(new MovementOutcome.Surface(context(f.dimension(), f.tick()), surface.sessionId(),
                        sample.horizontalPath()));
            }
        }
        // Position and the vault queue are updated only when the frame runs to the end; the early
        // returns go through baseline(), which clears the queue through stop().
        positionX = f.after().x();
        positionY = f.after().y();
        positionZ = f.after().z();
        pendingObstacles.clear();
    }

    private void begin(MovementSessionTracker target, String dimension, long tick, Position p) {
        // Also moves the stored position to the session's start point.
        target.begin(identities.get(), dimension, tick, p.x(), p.y(), p.z());
        positionX = p.x();
        positionY = p.y();
        positionZ = p.z();
    }

    private void baseline(Frame f) {
        baselineMomentum(f.dimension(), f.tick(), f.momentum(), f.momentumMaximum());
    }

    private static MovementSessionTracker.Sample sample(MovementSessionTracker target, Frame f) {
        return target.sample(f.dimension(), f.tick(), f.after().x(), f.after().y(), f.after().z(),
                f.maximumStep(), f.observed(), f.horizontal(), f.spatial());
    }

    /**
     * Three-dimensional Euclidean distance, built from nested hypot calls.
     */
    private static double distance(Position a, Position b) {
        return Math.hypot(Math.hypot(a.x() - b.x(), a.z() - b.z()), a.y() - b.y());
    }

    public boolean active() {
        return glide.active() || sprint.active() || surface.active() || !airborne.isEmpty() || rushExpires > lastTick;
    }

    /**
     * Resets session state but keeps lastTick, lastBoost and the stored position, and unpins the
     * dimension so the next frame may be in any dimension.
     */
    public void stop() {
        glide.stop();
        sprint.stop();
        surface.stop();
        obstacles.clear();
        pendingObstacles.clear();
        vaults = 0;
        boosts = 0;
        airborne = "";
        airborneHit = false;
        rushExpires = Long.MIN_VALUE;
        maximum = false;
        dimension = "";
    }
}
