/*
 * Tracks short-lived rod sessions in two maps: anchor sessions keyed by the acting player and
 * target sessions keyed by the pulled entity, each holding its origin, last accepted position and
 * a few flags. start validates an Origin and registers a session, then per-tick sampleAnchor and
 * sampleTarget calls feed positions through sample, which demands consecutive ticks and a
 * continuous movement track. When displacement, landing or reel conditions hold, RodOutcome facts
 * are pushed to the caller's consumer. World events (release, hook removal, death, damage,
 * merging, pickup) mark or end sessions, and every session expires LIFETIME_TICKS after its origin
 * tick.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Authoritative path evidence for rod actions, anchors, targets, and hooks. */
public final class RodTrajectoryTracker {
    /**
     * Cap on anchor plus target sessions together; start refuses a new session once the combined
     * size, measured after pruning, reaches it.
     */
    public static final int MAX_SESSIONS = 256;
    /**
     * With an origin tick of 1000, alive accepts ticks 1000 through 1199 and rejects 1200.
     */
    public static final long LIFETIME_TICKS = 200;

    public record Point(double x, double y, double z) {
        /**
         * Distance in the x/z plane only, so (0,5,0) to (3,9,4) gives 5.
         */
        public double horizontal(Point other) { return Math.hypot(x - other.x, z - other.z); }
        public boolean finite() { return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z); }
    }

    /**
     * Immutable description of one rod action; range is copied into every outcome the session
     * emits.
     */
    public record Origin(String action, UUID actor, UUID hook, UUID target, String dimension,
            long tick, Point position, Point eye, boolean anchor, boolean hostile, boolean item,
            double range, boolean exposedStart, boolean upwardLaunch, long entityTick) {
        /**
         * Shorter form used when no entity tick is known; entityTick is filled with -1.
         */
        public Origin(String action, UUID actor, UUID hook, UUID target, String dimension,
                long tick, Point position, Point eye, boolean anchor, boolean hostile,
                boolean item, double range, boolean exposedStart, boolean upwardLaunch) {
            this(action,actor,hook,target,dimension,tick,position,eye,anchor,hostile,item,
                    range,exposedStart,upwardLaunch,-1);
        }
    }

    /**
     * Mutable per-session state: last and lastTick are the last accepted sample, waterStart marks
     * where the current exposed-water run began, release is the target's position when the hook
     * let go, and launchCausal is cleared once a hostile touches ground or water.
     */
    private static final class Session {
        final Origin origin; final MovementSessionTracker motion=new MovementSessionTracker();
        Point last, waterStart, release; long lastTick; boolean released, airborne,
                waterPrevious, launchCausal=true;
        Session(Origin origin){this.origin=origin;last=origin.position;lastTick=origin.tick;
            motion.begin(origin.action,origin.dimension,origin.tick,last.x,last.y,last.z);
            // A cast that starts exposed counts its water run from the origin position itself.
            waterPrevious=origin.exposedStart; waterStart=waterPrevious?last:null;}
    }

    private final Map<UUID, Session> anchors=new HashMap<>();
    private final Map<UUID, Session> targets=new HashMap<>();

    /**
     * Returns true only when a session was registered; an anchor may not name a target, and a
     * target cannot be both hostile and item.
     */
    public boolean start(Origin origin, boolean eligible) {
        if (origin==null || origin.actor==null || origin.hook==null || origin.action==null || origin.dimension==null
                || origin.action.isBlank() || origin.action.length()>180
                || origin.dimension.isBlank() || origin.dimension.length()>256
                || origin.position==null || !origin.position.finite()
                || origin.eye==null || !origin.eye.finite() || origin.tick<0
                || !Double.isFinite(origin.range) || origin.range<0
                || (origin.anchor && origin.target!=null)
                || (origin.hostile && origin.item)) return false;
        // Any older session for the same target or the same actor's anchor is dropped before the
        // eligibility and capacity checks, so a refused restart still clears it.
        if (origin.target!=null) targets.remove(origin.target);
        if (origin.anchor) anchors.remove(origin.actor);
        prune(origin.tick);
        // Capacity is measured after pruning so expired sessions do not block new ones.
        if (!eligible || anchors.size()+targets.size()>=MAX_SESSIONS) return false;
        if (origin.anchor) anchors.put(origin.actor,new Session(origin));
        else if (origin.target==null || (!origin.hostile && !origin.item)) return false;
        else targets.put(origin.target,new Session(origin));
        return true;
    }

    public Origin anchor(UUID actor) { var value=anchors.get(actor); return value==null?null:value.origin; }
    /**
     * Linear scan over every target session; cost grows with the total session count.
     */
    public List<Origin> targets(UUID actor) { return targets.values().stream()
            .filter(s->s.origin.actor.equals(actor)).map(s->s.origin).toList(); }
    public Point last(UUID identity, boolean anchor) {
        var value=(anchor?anchors:targets).get(identity); return value==null?null:value.last; }
    public boolean released(UUID identity, boolean anchor) {
        var value=(anchor?anchors:targets).get(identity); return value!=null && value.released; }

    /**
     * Marks matching live sessions released; a missing or non-finite targetPosition makes the
     * target's release point fall back to its last accepted sample.
     */
    public void release(UUID actor, UUID hook, long now, Point targetPosition) {
        Session anchor=anchors.get(actor);
        if (anchor!=null && anchor.origin.hook.equals(hook) && alive(anchor,now)) anchor.released=true;
        for (Session target:targets.values())
            if (target.origin.actor.equals(actor) && target.origin.hook.equals(hook) && alive(target,now)) {
                target.released=true;
                target.release=targetPosition!=null && targetPosition.finite()?targetPosition:target.last;
            }
    }

    public void hookRemoved(UUID hook) {
        // Released sessions outlive their hook, so post-release displacement can still be
        // measured.
        anchors.values().removeIf(value->value.origin.hook.equals(hook)&&!value.released);
        targets.values().removeIf(value->value.origin.hook.equals(hook)&&!value.released);
    }

    public void sampleAnchor(UUID actor, String dimension, long now, Point position, double maxStep,
            boolean forbidden, boolean exposedRoute, boolean supportedDry,
            java.util.function.Consumer<RodOutcome> emit) {
        sampleAnchor(actor,dimension,now,position,maxStep,forbidden,exposedRoute,supportedDry,false,emit);
    }

    public void sampleAnchor(UUID actor, String dimension, long now, Point position, double maxStep,
            boolean forbidden, boolean exposedRoute, boolean supportedDry, boolean checkpoint,
            java.util.function.Consumer<RodOutcome> emit) {
        Session session=anchors.get(actor);
        if (session==null) return;
        // Previous tick and point are captured before sample overwrites them; the water-run start
        // needs the pre-sample point.
        long previous=session.lastTick;
        Point before=session.last;
        // Expiry, a forbidden state or a rejected sample ends the anchor session without emitting
        // anything.
        if (!alive(session,now) || forbidden || !sample(session,dimension,now,position,maxStep,checkpoint)) { anchors.remove(actor); return; }
        // A repeat sample on the same tick is ignored unless it is a checkpoint.
        if (previous==now && !checkpoint) return;

        // Rise is measured from the origin height, not from the previous sample.
        double rise=position.y-session.origin.position.y;
        if (!supportedDry && rise>0.1) session.airborne=true;
        // On entering a water run the start is the point before this sample; each later sample in
        // the run emits horizontal distance from it, e.g. start (0,y,0) and now (3,y,4) gives 5.
        if (!session.released && exposedRoute) {
            if (!session.waterPrevious) session.waterStart=before;
            if (session.waterStart!=null) emit.accept(fact(session,now,
                    RodOutcome.Kind.ANCHORED_WATER_DISPLACEMENT,position.horizontal(session.waterStart)));
            session.waterPrevious=true;
        } else { session.waterPrevious=false; session.waterStart=null; }
        // A supported landing after being airborne always ends the session; it emits a landing
        // fact only when the rise is at least 10.
        if (supportedDry && session.airborne && rise>=10) {
            emit.accept(fact(session,now,RodOutcome.Kind.SUPPORTED_GRAPPLE_LANDING,rise));
            anchors.remove(actor);
        } else if (supportedDry && session.airborne) {
            anchors.remove(actor);
        }
    }

    public void sampleTarget(UUID target, String dimension, long now, Point position, double maxStep,
            boolean forbidden, boolean grounded, boolean water, boolean causalArrival,
            java.util.function.Consumer<RodOutcome> emit) {
        sampleTarget(target,dimension,now,position,maxStep,forbidden,grounded,water,causalArrival,false,emit);
    }

    public void sampleTarget(UUID target, String dimension, long now, Point position, double maxStep,
            boolean forbidden, boolean grounded, boolean water, boolean causalArrival, boolean checkpoint,
            java.util.function.Consumer<RodOutcome> emit) {
        Session session=targets.get(target);
        if (session==null) return;
        long previous=session.lastTick;
        if (!alive(session,now) || forbidden || !sample(session,dimension,now,position,maxStep,checkpoint)) { targets.remove(target); return; }
        if (previous==now && !checkpoint) return;
        // A target becomes airborne once, while ungrounded, it has moved more than 0.1
        // horizontally or vertically from its origin.
        if (!grounded && (session.origin.position.horizontal(position)>0.1
                || Math.abs(position.y-session.origin.position.y)>0.1)) session.airborne=true;
        // Emits on every accepted sample that reports causal arrival and has progressed toward the
        // caster's eye, so one session can emit this fact more than once.
        if (causalArrival && meaningfulToward(session,position)) emit.accept(fact(session,now,
                session.origin.item?RodOutcome.Kind.ITEM_REELED:RodOutcome.Kind.HOSTILE_REELED,
                session.origin.position.horizontal(position)));
        // Displacement after release is measured from the release point, not from the origin.
        if (session.origin.hostile && session.launchCausal && session.released && session.airborne
                && session.release!=null) emit.accept(fact(session,now,
                RodOutcome.Kind.RELEASED_HOSTILE_DISPLACEMENT,position.horizontal(session.release)));
        // Touching water or ground ends launch causality for a hostile; a released one is dropped
        // then, an unreleased one keeps tracking.
        if (session.origin.hostile && (water || grounded)) { session.launchCausal=false; if (session.released) targets.remove(target); }
    }

    public void died(UUID target, String dimension, long now, boolean fall, Point position, double maxStep,
            java.util.function.Consumer<RodOutcome> emit) {
        // The session is always removed; the fatal-fall fact needs a fall death in the same
        // dimension while launch was still causal, an airborne or upward-launched target, and a
        // final position that passes the continuity check.
        Session session=targets.remove(target);
        if (session!=null && session.origin.hostile && alive(session,now) && session.origin.dimension.equals(dimension)
                && fall && session.launchCausal && (session.airborne || session.origin.upwardLaunch)
                && position!=null && position.finite() && sample(session,dimension,now,position,maxStep))
            emit.accept(fact(session,now,RodOutcome.Kind.LAUNCHED_HOSTILE_FATAL_FALL,session.origin.position.horizontal(position)));
    }

    /**
     * Non-fall damage ends tracking; fall damage is left for died to judge.
     */
    public void damaged(UUID target, boolean fall) { if (!fall) targets.remove(target); }
    public void landed(UUID target) { Session s=targets.get(target); if (s!=null) s.launchCausal=false; }
    public Origin target(UUID target) { Session s=targets.get(target); return s==null?null:s.origin; }
    public void arrived(UUID target, UUID actor, String dimension, long now, Point position,
            double maxStep, java.util.function.Consumer<RodOutcome> emit) {
        Session session=targets.get(target);
        // Only item sessions reeled by their own actor count here.
        if (session==null || !session.origin.item || !session.origin.actor.equals(actor)) return;
        if (!alive(session,now) || !sample(session,dimension,now,position,maxStep)) { targets.remove(target); return; }
        // Unlike sampleTarget, arrival emits ITEM_REELED at most once and then ends the session.
        if (meaningfulToward(session,position)) { emit.accept(fact(session,now,
                RodOutcome.Kind.ITEM_REELED,session.origin.position.horizontal(position))); targets.remove(target); }
    }
    public void removed(UUID target) { targets.remove(target); }
    /**
     * When ineligible, all of the actor's sessions and the named target's session are dropped.
     */
    public boolean eligibleForce(UUID actor, UUID target, boolean eligible) {
        if (eligible) return true;
        forget(actor);
        if (target!=null) removed(target);
        return false;
    }

    public boolean merged(UUID first, UUID second, int firstBefore, int secondBefore,
            int firstAfter, int secondAfter) {
        // Any count change on either stack ends both sessions.
        if (firstBefore==firstAfter && secondBefore==secondAfter) return false;
        removed(first);
        removed(second);
        return true;
    }

    public boolean pickedUp(UUID target, UUID picker, int before, int after) {
        Session session=targets.get(target);
        // Pickup by the reeling actor, or a count that did not drop, leaves the session in place
        // and returns false.
        if (session==null || before<=after || session.origin.actor.equals(picker)) return false;
        removed(target);
        return true;
    }

    public void forget(UUID actor) { anchors.remove(actor); targets.values().removeIf(s->s.origin.actor.equals(actor)); }
    public void prune(long now) {
        anchors.values().removeIf(s->!alive(s,now));
        targets.values().removeIf(s->!alive(s,now));
    }
    public int size() { return anchors.size()+targets.size(); }

    private static boolean alive(Session session, long now) {
        // A tick before the origin tick counts as not alive.
        return now>=session.origin.tick && now-session.origin.tick<LIFETIME_TICKS;
    }
    private static boolean sample(Session session, String dimension, long now, Point position, double maxStep) {
        return sample(session,dimension,now,position,maxStep,false);
    }
    private static boolean sample(Session session, String dimension, long now, Point position, double maxStep,
            boolean checkpoint) {
        // A gap of more than one tick since the last accepted sample fails the session; the same
        // tick or the next one passes.
        if (position==null || !position.finite() || now>session.lastTick+1) return false;
        var result=session.motion.sample(dimension,now,position.x,position.y,position.z,maxStep,true);
        if (result.discontinuity()) return false;
        // A same-tick checkpoint restarts the movement track at the new point and updates last,
        // but keeps lastTick.
        if (checkpoint && now==session.lastTick) {
            session.motion.begin(session.origin.action,dimension,now,position.x,position.y,position.z);
            session.last=position;
            return true;
        }
        // A sample the movement track did not accept keeps the session alive without moving last
        // or lastTick.
        if (!result.accepted()) return true;
        session.last=position;
        session.lastTick=now;
        return true;
    }
    private static RodOutcome fact(Session session, long now, RodOutcome.Kind kind, double metric) {
        return new RodOutcome(session.origin.action,session.origin.actor,session.origin.target,
                session.origin.dimension,now,kind,metric,session.origin.range);
    }
    private static boolean meaningfulToward(Session session, Point position) {
        // Progress is the displacement from the origin projected onto the unit vector from origin
        // toward the caster's eye; with start (0,0,0), eye (0,0,2) and position (0,0,0.5) it is
        // 0.5, which counts.
        Point start=session.origin.position, eye=session.origin.eye;
        double dx=eye.x-start.x, dy=eye.y-start.y, dz=eye.z-start.z;
        double length=Math.sqrt(dx*dx+dy*dy+dz*dz);
        // A zero-length direction gives no meaningful progress.
        if (length<=0) return false;
        double progress=((position.x-start.x)*dx+(position.y-start.y)*dy+(position.z-start.z)*dz)/length;
        return progress>0.1;
    }
}
