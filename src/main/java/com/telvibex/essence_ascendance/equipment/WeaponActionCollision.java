/*
 * Sweeps a weapon pose from one pose to another against candidate boxes and reports where it first
 * touches them. swipe and trace both bisect the sweep until the motion bound of a piece is at most
 * 0.5, then ask a Scene for candidates near that piece's midpoint. swipe shortens the blade
 * radially at each contact, records the knots (fraction, pose) it passes through, and hands each
 * obstacle's first contact to a visitor once, using a reported set shared across the whole sweep.
 * trace returns only the earliest blocking contact. world builds a Scene from the server level
 * with a per-Scene terrain cache, and mergeTerrain fuses touching terrain boxes.
 */
package com.telvibex.essence_ascendance.equipment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Deterministic swept contact for weapon actions. */
public final class WeaponActionCollision {
    private WeaponActionCollision() {}

    /**
     * Declaration order is significant: compare and mergeTerrain order by ordinal, so BLOCK sorts
     * before UNKNOWN_TERRAIN, which sorts before ENTITY, when contacts tie.
     */
    public enum Kind { BLOCK, UNKNOWN_TERRAIN, ENTITY }

    /**
     * entity is null for terrain. The reported set relies on record equality, so two candidates
     * with equal bounds, kind, entity and shaftBlocks are reported only once. In trace, a
     * shaftBlocks candidate touched by the shaft pulls the blade back in front of it.
     */
    public record Candidate(AABB bounds, Kind kind,
                            Entity entity, boolean shaftBlocks) {}
    /**
     * fraction is a position over the whole sweep, from 0 to 1, when handed to a visitor. Inside
     * swipeInterval's event list, it is local to the interval.
     */
    public record Contact(double fraction, WeaponActionGeometry.Pose pose, Candidate obstacle) {}
    /**
     * contact is null when the sweep touched nothing, and knots then hold only the two endpoint
     * poses.
     */
    public record Trace(List<WeaponActionGeometry.Knot> knots, Contact contact) {}
    /**
     * completed is false when the visitor returned false and stopped the sweep early.
     */
    public record Sweep(List<WeaponActionGeometry.Knot> knots, boolean completed) {}
    /**
     * Receives the midpoint pose of a short interval and half that interval's motion bound as the
     * reach to cover around it.
     */
    @FunctionalInterface public interface Scene {
        List<Candidate> candidates(WeaponActionGeometry.Pose midpoint, double movement);
    }

    /**
     * Once half an interval's motion bound is at or below this value, swipeInterval stops
     * bisecting and resolves contacts directly.
     */
    private static final double PRESENTATION_MOTION = 0.0625D;
    /**
     * Bisection stop for radial entry and exit times. Twice this value is also the contact
     * tolerance used when an event is re-resolved.
     */
    private static final double EVENT_TOLERANCE = 1.0E-9D;
    /**
     * Each radial firstTime search gets this many recursive steps; once they are used up, the
     * search returns NaN, which counts as no event.
     */
    private static final int SWIPE_EVENT_WORK = 256;

    /** Visits each obstacle's first contact in swept order; stops when the visitor returns false. */
    public static Sweep swipe(WeaponActionGeometry.Pose from, WeaponActionGeometry.Pose to,
                              Scene scene, Predicate<Contact> visitor) {
        ArrayList<WeaponActionGeometry.Knot> knots = new ArrayList<>();
        // The reported set lives for the whole sweep, so an obstacle seen in several intervals
        // reaches the visitor only once. The && chain in swipeBroad skips every later interval
        // once a visitor returns false.
        boolean completed = swipeBroad(from, to, 0.0D, 1.0D, scene, visitor, knots, new HashSet<>());
        return new Sweep(List.copyOf(knots), completed);
    }

    private static boolean swipeBroad(WeaponActionGeometry.Pose a, WeaponActionGeometry.Pose b,
                                      double start, double end, Scene scene,
                                      Predicate<Contact> visitor,
                                      List<WeaponActionGeometry.Knot> knots,
                                      Set<Candidate> reported) {
        double motion = WeaponActionGeometry.motionBound(a, b);
        WeaponActionGeometry.Pose middle = WeaponActionGeometry.interpolate(a, b, 0.5D);
        // Large motions are split in half, each half keeping its own global [start, end]
        // fractions, so each scene query only covers a short span. For example, [0, 1] splits into
        // [0, 0.5] and [0.5, 1].
        if (motion > 0.5D) {
            double pivot = (start + end) / 2.0D;
            return swipeBroad(a, middle, start, pivot, scene, visitor, knots, reported)
                    && swipeBroad(middle, b, pivot, end, scene, visitor, knots, reported);
        }
        return swipeInterval(a, b, start, end, scene.candidates(middle, motion / 2.0D), visitor,
                knots, reported);
    }

    private static boolean present(Candidate candidate) {
        // Terrain is always present. An entity counts only while alive and not removed, which the
        // visitor may change partway through a sweep, so callers recheck it after each report.
        return candidate.entity == null || candidate.entity.isAlive() && !candidate.entity.isRemoved();
    }

    /**
     * pose is the view shortened to the contact distance. obstacle is null when nothing was
     * reached, and the pose then keeps the view's tip distance.
     */
    private record Radial(WeaponActionGeometry.Pose pose, Candidate obstacle) {}

    /**
     * Slides the blade forward from the pivot (distance 0) along forward, up to the current tip
     * distance, and keeps the candidate met first. Contacts within 1e-12 of each other are
     * tie-broken by compare, so the result does not depend on list order.
     */
    private static Radial radial(WeaponActionGeometry.Pose view, List<Candidate> candidates,
                                 double tolerance) {
        Candidate nearest = null;
        double distance = view.tipDistance();
        WeaponActionGeometry.Box blade = view.withDistance(0.0D).blade();
        Vec3 forward = view.forward();
        for (Candidate candidate : candidates) {
            if (!present(candidate)) continue;
            double contact = blade.firstTranslation(
                    candidate.bounds, forward, view.tipDistance(), tolerance);
            if (Double.isNaN(contact)) continue;
            if (nearest == null || contact < distance - 1.0E-12D
                    || Math.abs(contact - distance) <= 1.0E-12D && compare(candidate, nearest) < 0) {
                distance = contact;
                nearest = candidate;
            }
        }
        return new Radial(view.withDistance(distance), nearest);
    }

    private static boolean stable(WeaponActionGeometry.Pose middle, double motion,
                                  double tipDistance, List<Candidate> candidates,
                                  Candidate obstacle) {
        // Holds only when a single obstacle is sure to stay the contact for every pose within
        // motion of middle.
        if (obstacle == null) return false;
        AABB obstacleBounds = obstacle.bounds;
        // An obstacle thinner than twice the motion on any axis has no interior once shrunk. For
        // example, a 1×1×1 block with motion 0.5 gives 1 <= 1 and fails, while motion 0.05 leaves
        // a 0.9 interior.
        if (Math.min(obstacleBounds.getXsize(), Math.min(obstacleBounds.getYsize(),
                obstacleBounds.getZsize())) <= 2.0D * motion) {
            return false;
        }
        AABB interior = new AABB(obstacleBounds.minX + motion, obstacleBounds.minY + motion,
                obstacleBounds.minZ + motion, obstacleBounds.maxX - motion,
                obstacleBounds.maxY - motion, obstacleBounds.maxZ - motion);
        WeaponActionGeometry.Box blade = middle.withDistance(0.0D).blade();
        Vec3 forward = middle.forward();
        // The blade must reach the shrunken interior within the shorter of the two endpoint tip
        // distances, so motion alone cannot carry the contact off the obstacle.
        double endpointContact = blade.firstTranslation(interior, forward, tipDistance, 0.0D);
        if (Double.isNaN(endpointContact)) return false;
        for (Candidate candidate : candidates) {
            if (candidate == obstacle || !present(candidate)) continue;
            double competitor = blade.firstTranslation(
                    candidate.bounds, forward, middle.tipDistance(), motion);
            // Any other candidate, grown by motion, that the blade meets at or before that
            // interior contact could take over somewhere in the interval, so the interval is not
            // stable.
            if (!Double.isNaN(competitor)
                    && competitor <= endpointContact + 1.0E-10D) return false;
        }
        return true;
    }

    private static void knot(List<WeaponActionGeometry.Knot> knots,
                             double fraction, WeaponActionGeometry.Pose pose) {
        WeaponActionGeometry.Knot next = new WeaponActionGeometry.Knot(fraction, pose);
        // Skips a knot equal to the last one, as happens when one interval's end knot and the next
        // interval's start knot share a fraction and pose.
        if (knots.isEmpty() || !knots.getLast().equals(next)) knots.add(next);
    }

    private static boolean report(Radial contact, double fraction,
                                  Predicate<Contact> visitor, Set<Candidate> reported) {
        // Returns true, meaning continue, when there is no obstacle or it was already reported.
        // The obstacle is marked before the visitor runs, so it is never offered twice even if the
        // visitor stops the sweep.
        return contact.obstacle == null || !reported.add(contact.obstacle)
                || visitor.test(new Contact(fraction, contact.pose, contact.obstacle));
    }

    private static boolean swipeInterval(WeaponActionGeometry.Pose a, WeaponActionGeometry.Pose b,
                                         double start, double end, List<Candidate> source,
                                         Predicate<Contact> visitor,
                                         List<WeaponActionGeometry.Knot> knots,
                                         Set<Candidate> reported) {
        WeaponActionGeometry.Pose middle = WeaponActionGeometry.interpolate(a, b, 0.5D);
        double motion = WeaponActionGeometry.motionBound(a, b) / 2.0D;
        ArrayList<Candidate> candidates = new ArrayList<>();
        // Keep only candidates the radial blade volume can reach within this interval.
        WeaponActionGeometry.Box volume = middle.radialBlade();
        for (Candidate candidate : source) {
            // The reach margin is half the interval's motion bound, and the kept list is what the
            // deeper bisections below receive, so the filtering is not repeated at each level.
            if (present(candidate) && !outsideSwipePlane(a, b, candidate)
                    && volume.intersects(candidate.bounds, motion)) candidates.add(candidate);
        }
        // With nothing reachable, the interval is recorded as its two unshortened endpoint poses.
        if (candidates.isEmpty()) {
            knot(knots, start, a);
            knot(knots, end, b);
            return true;
        }
        Radial startContact = radial(a, candidates, 0.0D);
        Radial middleContact = radial(middle, candidates, 0.0D);
        Radial endContact = radial(b, candidates, 0.0D);
        // The obstacles are compared by reference, and stable returns false for a null obstacle,
        // so uniform implies a non-null obstacle shared by all three sample poses.
        boolean uniform = startContact.obstacle == middleContact.obstacle
                && middleContact.obstacle == endContact.obstacle
                && stable(middle, motion, Math.min(a.tipDistance(), b.tipDistance()),
                candidates, middleContact.obstacle);
        if (uniform && motion <= PRESENTATION_MOTION) {
            knot(knots, start, startContact.pose);
            if (!report(startContact, start, visitor, reported)) return false;
            // If the visitor killed or removed the obstacle, the same interval is swept again from
            // the unfiltered list. present now drops that obstacle, so the blade passes through to
            // whatever lies behind, and the reported set keeps the obstacle from being reported
            // again.
            if (!present(startContact.obstacle)) {
                return swipeInterval(a, b, start, end, source, visitor, knots, reported);
            }
            // No report is made at the end, since the end contact is the same obstacle as the
            // start contact.
            knot(knots, end, endContact.pose);
            return true;
        }

        // Collect entry and exit events for each candidate, then resolve the
        // radial contact at each event in swept order.
        if (motion <= PRESENTATION_MOTION) {
            // Event fractions here are local, from 0 to 1, to this interval. The start and middle
            // obstacles are seeded at 0 and 0.5, and each candidate adds a radial entry time (a to
            // b) and a radial exit time, found by searching from b back to a.
            ArrayList<Contact> events = new ArrayList<>();
            if (startContact.obstacle != null) events.add(new Contact(0.0D, a, startContact.obstacle));
            if (middleContact.obstacle != null) events.add(new Contact(0.5D, middle, middleContact.obstacle));
            for (Candidate candidate : candidates) {
                double enter = firstTime(a, b, candidate, 0.0D, 1.0D, true);
                if (!Double.isNaN(enter)) {
                    events.add(new Contact(enter, WeaponActionGeometry.interpolate(a, b, enter), candidate));
                }
                double leave = firstTime(b, a, candidate, 0.0D, 1.0D, true);
                if (!Double.isNaN(leave)) {
                    // An exit time searched from b is turned into a forward time and nudged later,
                    // so the re-resolved contact falls just past the exit. For example, a motion
                    // bound of 0.1 and leave 0.25 give 0.75 + 4e-9 / 0.1 = 0.75 + 4e-8, capped at
                    // 1.
                    double fraction = Math.min(1.0D, 1.0D - leave
                            + 4.0D * EVENT_TOLERANCE / Math.max(
                            EVENT_TOLERANCE, WeaponActionGeometry.motionBound(a, b)));
                    events.add(new Contact(fraction,
                            WeaponActionGeometry.interpolate(a, b, fraction), candidate));
                }
            }
            // Sorting by time, then by compare, makes the order of reports deterministic when
            // events coincide.
            events.sort((left, right) -> {
                int time = Double.compare(left.fraction, right.fraction);
                return time != 0 ? time : compare(left.obstacle, right.obstacle);
            });
            knot(knots, start, startContact.pose);
            for (Contact event : events) {
                // The contact is re-resolved against all candidates at each event pose, with
                // tolerance 2 * EVENT_TOLERANCE so boxes left just touching by the bisection stop
                // still count. time maps the local fraction to the global one; for example,
                // interval [0.5, 0.75] with event 0.5 gives 0.625.
                Radial contact = radial(event.pose, candidates, 2.0D * EVENT_TOLERANCE);
                double time = start + (end - start) * event.fraction;
                knot(knots, time, contact.pose);
                if (!report(contact, time, visitor, reported)) return false;
                // While the visitor keeps removing the obstacle just reported, the contact at the
                // same pose is resolved again to reach the next obstacle behind it. This stops at
                // no obstacle or one that stays present.
                while (contact.obstacle != null && !present(contact.obstacle)) {
                    contact = radial(event.pose, candidates, 2.0D * EVENT_TOLERANCE);
                    knot(knots, time, contact.pose);
                    if (!report(contact, time, visitor, reported)) return false;
                }
            }
            knot(knots, end, endContact.pose);
            // The end obstacle is usually reported already, in which case report simply returns
            // true.
            if (!report(endContact, end, visitor, reported)) return false;
            return true;
        }

        double pivot = (start + end) / 2.0D;
        // When the interval is not yet short enough, it is bisected, passing down the already
        // filtered candidates.
        return swipeInterval(a, middle, start, pivot, candidates, visitor, knots, reported)
                && swipeInterval(middle, b, pivot, end, candidates, visitor, knots, reported);
    }

    /**
     * On a hit, the knots are: the from pose, the unshortened pose at the contact fraction, and
     * the contact pose at that same fraction, so the blade jumps to its shortened length at the
     * moment of contact.
     */
    public static Trace trace(WeaponActionGeometry.Pose from, WeaponActionGeometry.Pose to, Scene scene) {
        Contact contact = trace(from, to, 0.0D, 1.0D, scene);
        if (contact == null) {
            return new Trace(List.of(
                    new WeaponActionGeometry.Knot(0.0D, from),
                    new WeaponActionGeometry.Knot(1.0D, to)), null);
        }
        return new Trace(List.of(
                new WeaponActionGeometry.Knot(0.0D, from),
                new WeaponActionGeometry.Knot(contact.fraction,
                        WeaponActionGeometry.interpolate(from, to, contact.fraction)),
                new WeaponActionGeometry.Knot(contact.fraction, contact.pose)), contact);
    }

    private static Contact trace(WeaponActionGeometry.Pose a, WeaponActionGeometry.Pose b,
                                 double start, double end, Scene scene) {
        double motion = WeaponActionGeometry.motionBound(a, b);
        WeaponActionGeometry.Pose middle = WeaponActionGeometry.interpolate(a, b, 0.5D);
        // The first half is searched fully before the second, so an earlier contact always wins
        // over a later one.
        if (motion > 0.5D) {
            double pivot = (start + end) / 2.0D;
            Contact first = trace(a, middle, start, pivot, scene);
            return first != null ? first : trace(middle, b, pivot, end, scene);
        }
        Contact result = null;
        for (Candidate candidate : scene.candidates(middle, motion / 2.0D)) {
            double normalized = firstTime(a, b, candidate, 0.0D, 1.0D);
            if (Double.isNaN(normalized)) continue;
            double position = start + (end - start) * normalized;
            // A candidate is skipped unless it is earlier by more than 1e-12, or tied within 1e-12
            // and lower by compare.
            if (result != null && position >= result.fraction - 1.0E-12D
                    && (Math.abs(position - result.fraction) >= 1.0E-12D
                    || compare(candidate, result.obstacle) >= 0)) continue;
            WeaponActionGeometry.Pose view = WeaponActionGeometry.interpolate(a, b, normalized);
            // When a shaft-blocking box touches the shaft, the tip is pulled back in front of the
            // box. The box center is projected onto forward, and the box's half-extent along
            // forward and a small margin are subtracted. For example, forward (1, 0, 0) and a box
            // spanning 2 to 3 ahead of the pivot give 2.5 - 0.5 - 0.000244140625, then clamped to
            // at least 0 and at most the tip distance.
            if (candidate.shaftBlocks && view.shaft().intersects(candidate.bounds,
                    0.00048828125D)) {
                Vec3 rearVector = candidate.bounds.getCenter().subtract(view.pivot());
                Vec3 forward = view.forward();
                double radius = (Math.abs(forward.x) * candidate.bounds.getXsize()
                        + Math.abs(forward.y) * candidate.bounds.getYsize()
                        + Math.abs(forward.z) * candidate.bounds.getZsize()) / 2.0D;
                double rear = Math.max(0.0D, rearVector.dot(forward) - radius
                        - 0.000244140625D);
                view = view.withDistance(Math.min(view.tipDistance(), rear));
            }
            result = new Contact(position, view, candidate);
        }
        return result;
    }

    /**
     * Orders first by kind ordinal. Two candidates with entities are then ordered by UUID, and any
     * other pair by minimum corner x, then y, then z.
     */
    private static int compare(Candidate a, Candidate b) {
        int kind = a.kind.compareTo(b.kind);
        if (kind != 0) return kind;
        if (a.entity != null && b.entity != null) {
            return a.entity.getUUID().compareTo(b.entity.getUUID());
        }
        int x = Double.compare(a.bounds.minX, b.bounds.minX);
        int y = Double.compare(a.bounds.minY, b.bounds.minY);
        return x != 0 ? x : y != 0 ? y : Double.compare(a.bounds.minZ, b.bounds.minZ);
    }

    private static double firstTime(WeaponActionGeometry.Pose a, WeaponActionGeometry.Pose b,
                                    Candidate candidate, double lower, double upper) {
        return firstTime(a, b, candidate, lower, upper, false);
    }

    private static double firstTime(WeaponActionGeometry.Pose a, WeaponActionGeometry.Pose b,
                                    Candidate candidate, double lower, double upper, boolean radial) {
        // A radial search gets a fresh step budget for each call.
        return firstTime(a, b, candidate, lower, upper, radial,
                radial ? new int[]{SWIPE_EVENT_WORK} : null);
    }

    /**
     * Bisects [lower, upper] to find the earliest time the blade could touch the candidate. A half
     * whose midpoint pose, grown by half its motion bound, cannot reach the box is dropped as NaN.
     * The search stops at the tolerance, or once interpolation no longer changes the pose, and
     * returns the interval's lower end as the earliest possible contact time.
     */
    private static double firstTime(WeaponActionGeometry.Pose a, WeaponActionGeometry.Pose b,
                                    Candidate candidate, double lower, double upper,
                                    boolean radial, int[] work) {
        if (radial) {
            if (outsideSwipePlane(a, b, candidate)) return Double.NaN;
            // In radial mode, a box already touched at pose a is hit at lower. Otherwise one step
            // is taken from the budget, and after 256 steps the search returns NaN.
            if (a.radialBlade().intersects(candidate.bounds, 0.0D)) return lower;
            if (work[0]-- <= 0) return Double.NaN;
        }
        WeaponActionGeometry.Pose middle = WeaponActionGeometry.interpolate(a, b, 0.5D);
        double motion = WeaponActionGeometry.motionBound(a, b) / 2.0D;
        boolean touchable = radial ? middle.radialBlade().intersects(candidate.bounds, motion)
                : middle.blade().intersects(candidate.bounds, motion)
                || candidate.shaftBlocks && middle.shaft().intersects(candidate.bounds, motion);
        if (!touchable) return Double.NaN;
        if (motion <= (radial ? EVENT_TOLERANCE
                : 0.000244140625D) || middle.equals(a) || middle.equals(b)) {
            return lower;
        }
        double first = firstTime(a, middle, candidate, lower, (lower + upper) / 2.0D, radial, work);
        return Double.isNaN(first) ? firstTime(middle, b, candidate, (lower + upper) / 2.0D, upper,
                radial, work) : first;
    }

    private static boolean outsideSwipePlane(WeaponActionGeometry.Pose a,
                                             WeaponActionGeometry.Pose b,
                                             Candidate candidate) {
        // Applies only when the orientation is the same at both ends, that is, a pure translation.
        // Any rotation returns false, so no box is excluded.
        if (a.yaw() != b.yaw() || a.pitch() != b.pitch() || a.roll() != b.roll()) return false;
        Vec3 normal = a.up();
        // Projects the pivot's travel and the box onto the up axis. The box is excluded when it
        // lies wholly below or wholly above the swept range by more than the margin. For example,
        // with up (0, 1, 0), no vertical travel and a box spanning 0.5 to 1.5 above the pivot, 0.5
        // > 0 + 0.0156250001, so the box is excluded.
        double endpoint = b.pivot().subtract(a.pivot()).dot(normal);
        AABB candidateBounds = candidate.bounds;
        double bladeCenter = candidateBounds.getCenter().subtract(a.pivot()).dot(normal);
        double bladeRadius = (Math.abs(normal.x) * candidateBounds.getXsize()
                + Math.abs(normal.y) * candidateBounds.getYsize()
                + Math.abs(normal.z) * candidateBounds.getZsize()) / 2.0D;
        double justification = 0.0156250001D;
        return bladeCenter + bladeRadius < Math.min(0.0D, endpoint) - justification
                || bladeCenter - bladeRadius > Math.max(0.0D, endpoint) + justification;
    }

    /** Collects terrain and entity candidates around the blade for a short sweep. */
    public static Scene world(ServerPlayer player) {
        return world(player, false);
    }

    public static Scene world(ServerPlayer player, boolean radial) {
        // This cache outlives each query and lasts as long as the returned Scene, so each block
        // position's collision shape is read once per Scene. Unknown terrain is not cached.
        Map<BlockPos, List<Candidate>> terrain = new HashMap<>();
        return (pose, motionBound) -> {
            ServerLevel level = player.level();
            ArrayList<Candidate> result = new ArrayList<>();
            CollisionContext collisionContext = CollisionContext.of(player);
            Set<BlockPos> globalBlocks = new HashSet<>();
            Set<BlockPos> globalCenters = new HashSet<>();
            Vec3 tip = pose.tip();
            Vec3 pivot = pose.pivot();
            double pathLength = pivot.distanceTo(tip);
            // One sample per half block along the pivot-to-tip segment, at least one. For example,
            // a length of 2.3 gives ceil(4.6) = 5, so there are six sample points including both
            // ends.
            int samples = Math.max(1, (int) Math.ceil(pathLength * 2.0D));
            // The scan around each sample center reaches past the blade width and the motion reach
            // by one extra block on every side.
            int deterministicRadius =
                    (int) Math.ceil(WeaponActionGeometry.BLADE_WIDTH + motionBound) + 1;
            for (int sample = 0; sample <= samples; sample++) {
                BlockPos center = BlockPos.containing(
                        pivot.lerp(tip, (double) sample / samples));
                // Both sets are per query, so repeated sample centers and overlapping cubes are
                // scanned only once.
                if (!globalCenters.add(center)) continue;
                for (int dx = -deterministicRadius; dx <= deterministicRadius; dx++)
                for (int dy = -deterministicRadius; dy <= deterministicRadius; dy++)
                for (int dz = -deterministicRadius; dz <= deterministicRadius; dz++) {
                    BlockPos position = center.offset(dx, dy, dz);
                    if (!globalBlocks.add(position)) continue;
                    List<Candidate> cachedTerrain = terrain.get(position);
                    // A position cached as empty (air) is skipped before any geometry test.
                    if (cachedTerrain != null && cachedTerrain.isEmpty()) continue;
                    AABB probe = new AABB(position);
                    // A cheap cull: the block cube, grown by one, must be reachable by the blade
                    // or the shaft, or by the radial blade in radial mode, within the motion
                    // bound.
                    if (radial ? !pose.radialBlade().intersects(probe.inflate(1.0D), motionBound)
                            : !pose.blade().intersects(probe.inflate(1.0D), motionBound)
                            && !pose.shaft().intersects(probe.inflate(1.0D), motionBound)) continue;
                    if (!level.hasChunkAt(position) || !level.getWorldBorder().isWithinBounds(position)
                            || level.isOutsideBuildHeight(position)) {
                        // A position whose contents cannot be read is treated as a full cube that
                        // also blocks the shaft.
                        result.add(new Candidate(probe, Kind.UNKNOWN_TERRAIN, null, true));
                        continue;
                    }
                    List<Candidate> localTerrain = terrain.get(position);
                    if (localTerrain == null) {
                        BlockState state = level.getBlockState(position);
                        // Air caches an empty list. Any other state's collision boxes are moved
                        // into world coordinates and become shaft-blocking BLOCK candidates.
                        localTerrain = state.isAir() ? List.of() : state
                                .getCollisionShape(level, position, collisionContext).toAabbs().stream()
                                .map(box -> new Candidate(
                                        box.move(position), Kind.BLOCK, null, true))
                                .toList();
                        terrain.put(position, localTerrain);
                    }
                    result.addAll(localTerrain);
                }
            }
            for (Entity entity : level.getEntities(player,
                    (radial ? pose.radialBlade() : pose.blade()).bounds(motionBound),
                    candidate -> !candidate.isSpectator() && candidate.isAlive()
                            && candidate.isPickable())) {
                // Entity boxes are used as they are and do not block the shaft, so in trace only
                // the blade can hit them.
                result.add(new Candidate(entity.getBoundingBox(),
                        Kind.ENTITY, entity, false));
            }
            return mergeTerrain(result);
        };
    }

    /**
     * Merges adjacent terrain boxes that share a cross-section along each axis;
     * entity candidates are kept unchanged and appended last.
     */
    public static List<Candidate> mergeTerrain(List<Candidate> source) {
        ArrayList<Candidate> terrain = new ArrayList<>();
        ArrayList<Candidate> entities = new ArrayList<>();
        for (Candidate candidate : source) {
            if (candidate.kind == Kind.ENTITY) entities.add(candidate);
            else terrain.add(candidate);
        }
        for (int first : new int[]{0, 2, 1}) {
            int second = (first + 1) % 3;
            int third = (first + 2) % 3;
            terrain.sort(Comparator.comparing((Candidate c) -> c.kind)
                    .thenComparing(c -> c.shaftBlocks)
                    .thenComparingDouble(c -> min(c.bounds, second))
                    .thenComparingDouble(c -> max(c.bounds, second))
                    .thenComparingDouble(c -> min(c.bounds, third))
                    .thenComparingDouble(c -> max(c.bounds, third))
                    .thenComparingDouble(c -> min(c.bounds, first)));
            ArrayList<Candidate> merged = new ArrayList<>();
            for (Candidate next : terrain) {
                if (!merged.isEmpty()) {
                    Candidate current = merged.getLast();
                    AABB a = current.bounds;
                    AABB b = next.bounds;
                    if (current.kind == next.kind && current.shaftBlocks == next.shaftBlocks
                            && min(a, second) == min(b, second)
                            && max(a, second) == max(b, second)
                            && min(a, third) == min(b, third)
                            && max(a, third) == max(b, third)
                            && min(b, first) <= max(a, first)) {
                        // The union replaces the last merged box, so a run of any length collapses
                        // into one candidate in a single scan.
                        merged.set(merged.size() - 1, new Candidate(a.minmax(b),
                                current.kind, null, current.shaftBlocks));
                        continue;
                    }
                }
                merged.add(next);
            }
            terrain = merged;
        }
        terrain.addAll(entities);
        return terrain;
    }

    private static double min(AABB box, int axis) {
        // Axis 0 is x, axis 1 is y, and any other value is z; max below uses the same mapping.
        return axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
    }

    private static double max(AABB box, int axis) {
        return axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
    }
}
