/*
 * Decides which audio cues get a voice from a Sink and keeps looping sources alive across ticks.
 * oneShot admits single occurrences after range checks, per-tick quotas, duplicate history and
 * repeat cooldowns, then captions them and tries to start a voice. reconcile keeps one logical
 * looping source per key, ordered by revision, and remembers stops so late messages cannot revive
 * them. tick must be called with a rising clock: it expires histories, fades releases, ramps
 * attacks, applies leases and restarts dead voices. Both paths share the playing list, and admit
 * caps it by loop type, group and source, evicting weaker or farther voices.
 */
package com.telvibex.essence_ascendance.audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.world.phys.Vec3;

/**
 * Deterministic audio admission and lifetime engine.  Renderer-specific objects are supplied by {@link Sink}.
 */
public final class AudioEngine {
    /**
     * Caps the logical sources map; when it is full, reconcile evicts a weaker source or refuses
     * the newcomer.
     */
    public static final int SOURCE_LIMIT = 256;
    /**
     * Caps voiced loops in admit; SHOT_LIMIT does the same for voiced one-shots.
     */
    public static final int LOOP_LIMIT = 24;
    public static final int SHOT_LIMIT = 32;
    /**
     * Bounds both the occurrence history and the repeat table; world-scoped history stops at
     * HISTORY_LIMIT - 64 = 448.
     */
    public static final int HISTORY_LIMIT = 512;

    /** A source key compared by the identity of its incarnation and destination plus its channel name. */
    public record Source(Object incarnation, String channel, Object destination) {
        /**
         * A null destination still matches itself, because equals compares destinations with ==.
         */
        public Source(Object incarnation, String channel) {
            this(incarnation, channel, null);
        }

        public Source {
            Objects.requireNonNull(incarnation);
            if (channel == null || channel.isBlank()) throw new IllegalArgumentException("Source channel");
        }

        @Override
        public boolean equals(Object other) {
            // Identity comparison means two equal but distinct incarnation objects give different
            // keys.
            return other instanceof Source source && incarnation == source.incarnation
                    && destination == source.destination && channel.equals(source.channel);
        }

        @Override
        public int hashCode() {
            // Stays consistent with the identity-based equals; identityHashCode of a null
            // destination is 0.
            return 31 * (31 * System.identityHashCode(incarnation) + channel.hashCode())
                    + System.identityHashCode(destination);
        }
    }

    /**
     * A logical cue occurrence.  When a tracked position is supplied and yields a finite value it replaces the fixed
     * position.
     */
    public record Context(Object source, Vec3 position, long occurrence, Supplier<Vec3> trackedPosition) {
        public Context(Object source, Vec3 position, long occurrence) {
            this(source, position, occurrence, null);
        }

        public Context {
            Objects.requireNonNull(source);
            Objects.requireNonNull(position);
        }

        /**
         * The supplier is polled on every call, so a moving emitter is followed each tick; a null
         * or non-finite result falls back to the fixed position.
         */
        public Vec3 position() {
            if (trackedPosition == null) return position;
            Vec3 live = trackedPosition.get();
            return live != null && AudioEngine.finite(live) ? live : position;
        }
    }

    public interface Sink {
        float gain(AudioCatalog.Cue cue);
        /**
         * May return null, which the engine treats as no voice started.
         */
        Voice play(AudioCatalog.Cue cue, Context context, boolean looping, float gain);
        void caption(AudioCatalog.Cue cue, Context context, long tick);
    }

    /** Owned by one playback implementation. */
    public interface Voice {
        boolean alive();
        /**
         * Called every tick while the voice plays, with the live position and the faded or ramped
         * gain.
         */
        void update(Vec3 position, float gain, float pitch);
        void close();
    }

    /**
     * History key: the same cue with the same occurrence number counts as a duplicate until its
     * entry expires.
     */
    private record Occurrence(Object cue, long sequence) {}
    private record Repeat(Object source, String group, Object cue) {}
    /** Keyed terminal state prevents out-of-order delivery from resurrecting an ended source. */
    private record Stopped(long revision, long expires) {}

    /**
     * One cue's state, either a looping source or a voiced one-shot; its voice is null whenever
     * nothing is playing.
     */
    private static final class Active {
        final AudioCatalog.Cue cue;
        Context context;
        Voice voice;
        final boolean loop;
        final AudioCatalog.Lifecycle lifecycle;
        BooleanSupplier valid;
        BooleanSupplier activity;
        /**
         * A pending source with a different profile, swapped into the map once this one's release
         * reaches zero.
         */
        Active replacement;
        /**
         * expiry is measured on sourceClock; caption starts at half of Long.MIN_VALUE so the first
         * caption check passes at once without the subtraction overflowing.
         */
        long expiry = Long.MAX_VALUE, revision, retry, nextCheck, caption = Long.MIN_VALUE / 2;
        /**
         * release is -1 when not releasing, otherwise the remaining fade ticks; age counts
         * one-shot lifetime or loop attack progress.
         */
        int age, release = -1;
        Active(AudioCatalog.Cue cue, Context context, Voice voice, boolean loop, AudioCatalog.Lifecycle lifecycle,
               BooleanSupplier valid, long revision) {
            this.cue = cue; this.context = context; this.voice = voice; this.loop = loop; this.lifecycle = lifecycle;
            this.valid = valid; this.revision = revision;
        }
    }

    private final Sink sink;
    /**
     * Maps each occurrence to the tick after which it is forgotten, which is 100 ticks after
     * admission.
     */
    private final Map<Occurrence, Long> seen = new HashMap<>();
    /**
     * Maps each repeat key to the tick its cooldown ends.
     */
    private final Map<Repeat, Long> repeated = new HashMap<>();
    private final Map<Object, Active> sources = new LinkedHashMap<>();
    private final Map<Object, Stopped> stopped = new LinkedHashMap<>();
    private final List<Active> shots = new ArrayList<>(), playing = new ArrayList<>();
    /**
     * Long.MIN_VALUE marks no tick yet; sourceClock advances only on unpaused ticks and drives
     * leases and stop memory.
     */
    private long tick = Long.MIN_VALUE, sourceClock;
    /**
     * Per-tick one-shot quotas, plus a count of world-scoped entries in seen.
     */
    private int attempts, publicAttempts, publicHistory;
    private Vec3 listener = Vec3.ZERO;

    public AudioEngine(Sink sink) { this.sink = Objects.requireNonNull(sink); }

    public void tick(long current, Vec3 listenerPosition) {
        tick(current, listenerPosition, false);
    }

    public void tick(long current, Vec3 listenerPosition, boolean paused) {
        // A clock that goes backwards resets everything; repeating the same tick does nothing.
        if (current < tick) clear();
        if (current == tick) return;
        // For example, ticks 100 then 105 unpaused add 5; the first tick and paused ticks add
        // nothing.
        if (!paused && tick != Long.MIN_VALUE) sourceClock += current - tick;
        tick = current;
        publicAttempts = attempts = 0;
        listener = listenerPosition;
        // Stop memory lasts 100 source-clock ticks, so it does not age while paused.
        stopped.values().removeIf(stoppedSource -> stoppedSource.expires() < sourceClock);
        if (sources.isEmpty() && shots.isEmpty() && seen.isEmpty() && repeated.isEmpty()) return;
        // The world counter is decremented as world entries leave so it stays equal to their share
        // of seen.
        seen.entrySet().removeIf(e -> {
            if (e.getValue() >= current) return false;
            Object cue = e.getKey().cue();
            if (cue instanceof AudioCatalog.Cue audioCue && audioCue.audience().scope() == AudioCatalog.Scope.WORLD) {
                publicHistory--;
            }
            return true;
        });
        repeated.values().removeIf(time -> time < current);

        // While paused, histories still expire but voices and sources are left untouched.
        if (paused) return;

        shots.removeIf(shot -> {
            // One-shots are kept for at most 600 ticks and are dropped once muted.
            if (shot.voice != null && shot.voice.alive() && ++shot.age <= 600 &&
                    !(sink.gain(shot.cue) <= 0F)) {
                // Gain is read from the sink each tick so volume changes apply to playing
                // one-shots.
                shot.voice.update(shot.context.position(), sink.gain(shot.cue), shot.cue.playback().pitch());
                return false;
            }
            stop(shot);
            return true;
        });

        Iterator<Map.Entry<Object, Active>> iterator = sources.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, Active> entry = iterator.next();
            Active active = entry.getValue();
            // Uses >=, so a lease of 5 from sourceClock 10 ends the source when the clock reaches
            // 15.
            if (sourceClock >= active.expiry) {
                // Reaching a lease expiry ends the source just like a stop message.
                rememberStop(entry.getKey(), active.revision);
                stop(active);
                iterator.remove();
                continue;
            }
            // Sources without a voice are rechecked every 10 ticks.
            if (active.voice == null && active.release < 0 && current < active.nextCheck) continue;
            if (active.voice == null) active.nextCheck = current + 10;
            // Invalid sources are dropped without stop memory, so a later reconcile may recreate
            // them at any revision.
            if (!active.valid.getAsBoolean()) { stop(active); iterator.remove(); continue; }
            if (active.activity != null) {
                // While a replacement is pending, renewed activity does not cancel the release.
                if (!active.activity.getAsBoolean()) {
                    if (active.release < 0) active.release = active.lifecycle.releaseTicks();
                } else if (active.replacement == null) active.release = -1;
            }
            // Out-of-range or muted releases lose their voice but the countdown continues; gain
            // fades linearly, e.g. 10 of 20 ticks left gives half gain.
            if (active.release >= 0) {
                if (sink.gain(active.cue) <= 0F || !inRange(active.cue, active.context)) stop(active);
                if (active.release == 0) {
                    stop(active);
                    if (active.replacement == null) { iterator.remove(); continue; }
                    // The replacement starts with no voice and is started by a later pass through
                    // this loop.
                    entry.setValue(active.replacement);
                    continue;
                }
                if (active.voice != null) active.voice.update(active.context.position(), sink.gain(active.cue) *
                        active.release / Math.max(1, active.lifecycle.releaseTicks()), active.cue.playback().pitch());
                active.release--;
                continue;
            }
            boolean eligible = inRange(active.cue, active.context);
            // The voice is closed but the source stays, so it can restart once back in range or
            // unmuted.
            if (!eligible || sink.gain(active.cue) <= 0F) stop(active);
            // Captions repeat every 100 ticks while in range, even when muted.
            if (eligible && current - active.caption >= 100) { sink.caption(active.cue, active.context, current); active.caption = current; }
            if (!eligible || sink.gain(active.cue) <= 0F) continue;
            // A voice that ended by itself is closed and may restart only after the backoff.
            if (active.voice != null && !active.voice.alive()) {
                stop(active);
                active.retry = current + active.lifecycle.restartBackoffTicks();
            }
            if (active.voice == null && current >= active.retry && admit(active)) {
                active.age = 0;
                // With an attack the voice starts silent; the update below then ramps it.
                start(active, active.lifecycle.attackTicks() > 0 ? 0F : sink.gain(active.cue));
                active.retry = current + active.lifecycle.restartBackoffTicks();
            }
            // Attack ramp: with 4 attack ticks, successive ticks give 1/4, 2/4, 3/4 and then full
            // gain.
            if (active.voice != null) active.voice.update(active.context.position(), sink.gain(active.cue) *
                    Math.min(1F, ++active.age / (float) Math.max(1, active.lifecycle.attackTicks())),
                    active.cue.playback().pitch());
        }
    }

    /**
     * Returns true once the occurrence is accepted, even if it is muted or loses admission and
     * gets no voice; false means it was rejected.
     */
    public boolean oneShot(AudioCatalog.Cue cue, Context context) {
        if (cue == null || !finite(context.position()) || !inRange(cue, context)) return false;
        // World-audience occurrences draw from a separate, smaller per-tick quota.
        if (cue.audience().scope() == AudioCatalog.Scope.WORLD && publicAttempts++ >= 56) return false;
        // Quotas are spent before the duplicate check, so duplicates still use up this tick's 64
        // attempts.
        if (attempts++ >= 64) return false;
        Occurrence occurrence = new Occurrence(cue, context.occurrence());
        // A full history refuses new occurrences rather than evicting old ones.
        if (seen.containsKey(occurrence) || seen.size() >= HISTORY_LIMIT) return false;
        if (cue.audience().scope() == AudioCatalog.Scope.WORLD && publicHistory >= HISTORY_LIMIT - 64) return false;
        seen.put(occurrence, tick + 100);
        if (cue.audience().scope() == AudioCatalog.Scope.WORLD) publicHistory++;
        if (cue.admission().repeatTicks() > 0) {
            Repeat repeat = new Repeat(context.source(), cue.admission().group(), cue.id());
            // A cooldown running past the current tick blocks the occurrence; it ends at the tick
            // it was stored for.
            if (repeated.getOrDefault(repeat, Long.MIN_VALUE) > tick) return false;
            // Once the repeat table is full, new repeats are refused.
            if (!repeated.containsKey(repeat) && repeated.size() >= HISTORY_LIMIT) return false;
            repeated.put(repeat, tick + cue.admission().repeatTicks());
        }
        // The caption is issued before admission, so a muted or evicted one-shot is still
        // captioned.
        sink.caption(cue, context, tick);
        // One-shots have no lifecycle and are always valid; they live only in shots while voiced.
        Active shot = new Active(cue, context, null, false, null, () -> true, 0);
        if (sink.gain(cue) > 0F && admit(shot)) {
            start(shot, sink.gain(cue));
            if (shot.voice != null) shots.add(shot);
        }
        return true;
    }

    public void reconcile(Object source, AudioCatalog.Profile profile, Context context, boolean active,
                          long revision, BooleanSupplier valid) {
        // A lease of 0 means the source never expires on its own.
        reconcile(source, profile, context, active, revision, valid, 0);
    }

    public void reconcile(Object source, AudioCatalog.Profile profile, Context context, boolean active,
                          long revision, BooleanSupplier valid, BooleanSupplier activity) {
        reconcile(source, profile, context, active, revision, valid, 0, activity);
    }

    public void reconcile(Object source, AudioCatalog.Profile profile, Context context, boolean active,
                          long revision, BooleanSupplier valid, int leaseTicks) {
        reconcile(source, profile, context, active, revision, valid, leaseTicks, null);
    }

    private void reconcile(Object source, AudioCatalog.Profile profile, Context context, boolean active,
                           long revision, BooleanSupplier valid, int leaseTicks, BooleanSupplier activity) {
        if (profile == null || !finite(context.position())) return;
        Active old = sources.get(source);
        // An equal revision is allowed through, so the same state can be resent to refresh
        // context.
        if (old != null && revision < old.revision) return;
        Stopped stopped = this.stopped.get(source);
        // A remembered stop blocks its own revision and every earlier one.
        if (stopped != null && revision <= stopped.revision()) return;
        if (!active) {
            rememberStop(source, revision);
            // The source stays in the map to fade out and is removed by tick when release reaches
            // zero; any pending replacement is dropped.
            if (old != null) { old.revision = revision; old.replacement = null; old.activity = null; if (old.release < 0) old.release = old.lifecycle.releaseTicks(); }
            return;
        }
        long expiry = leaseTicks > 0 ? sourceClock + leaseTicks : Long.MAX_VALUE;
        // Same cue object and equal lifecycle: refresh in place and cancel any release or pending
        // swap.
        if (old != null && matches(old, profile)) {
            update(old, context, revision, valid, activity, expiry); old.release = -1; old.replacement = null; return;
        }
        if (old != null) {
            // A replacement already matching this profile is kept and refreshed rather than
            // rebuilt.
            if (old.replacement == null || !matches(old.replacement, profile)) {
                old.replacement = new Active(profile.body(), context, null, true, profile.lifecycle(), valid, revision);
            }
            update(old.replacement, context, revision, valid, activity, expiry);
            old.revision = revision;
            old.expiry = expiry;
            old.activity = activity;
            // The old sound fades over its own release ticks before the replacement takes over.
            if (old.release < 0) old.release = old.lifecycle.releaseTicks();
            return;
        }
        if (old == null && sources.size() >= SOURCE_LIMIT) {
            Active victim = null;
            int priority = profile.body().playback().priority(); double distance = profile.body().audience().scope() == AudioCatalog.Scope.WORLD ? context.position().distanceToSqr(listener) : 0D;
            for (Active candidate : sources.values()) {
                int candidatePriority = candidate.cue.playback().priority();
                // A victim needs lower priority, or equal priority and a squared distance more
                // than 4 beyond the newcomer's; the lowest priority wins, then the farthest.
                if (candidatePriority > priority || (candidatePriority == priority && distance(candidate) <= distance + 4D)) continue;
                if (victim == null || candidatePriority < victim.cue.playback().priority() ||
                        (candidatePriority == victim.cue.playback().priority() && distance(candidate) > distance(victim))) victim = candidate;
            }
            // With no weaker source to evict, the newcomer is dropped.
            if (victim == null) return;
            stop(victim); sources.values().remove(victim);
        }
        // Starts without a voice and with nextCheck 0, so the next tick evaluates and may start
        // it.
        Active desired = new Active(profile.body(), context, null, true, profile.lifecycle(), valid, revision);
        desired.expiry = expiry;
        desired.activity = activity;
        sources.put(source, desired);
    }

    public void remove(Object source) {
        Active active = sources.remove(source);
        // Stop memory at the current revision keeps older or equal messages from reviving the
        // source.
        if (active != null) { rememberStop(source, active.revision); stop(active); }
    }

    /**
     * Removes every source keyed by the given incarnation, or keyed by a {@link Source} whose incarnation or
     * destination is that object.
     */
    public void removeIncarnation(Object removed) {
        // Keys are copied first because remove changes the map during the scan.
        for (Object key : new ArrayList<>(sources.keySet())) {
            if (key == removed || (key instanceof Source owned && (owned.incarnation() == removed || owned.destination() == removed))) remove(key);
        }
    }

    private void rememberStop(Object source, long revision) {
        // Replacing an existing key keeps its old position in the LinkedHashMap, so eviction order
        // follows first insertion.
        stopped.put(source, new Stopped(revision, sourceClock + 100));
        // Bounded: the oldest terminal entries are evicted first.
        while (stopped.size() > 512) stopped.remove(stopped.keySet().iterator().next());
    }

    /** Closes renderer-owned handles while retaining logical sources. */
    public void invalidate() {
        // Every one-shot voice is closed and dropped; logical sources survive without voices.
        shots.forEach(this::stop);
        shots.clear();
        for (Map.Entry<Object, Active> entry : sources.entrySet()) {
            Active active = entry.getValue();
            stop(active);
            // A pending replacement is promoted at once, since the old sound no longer has a voice
            // to fade.
            if (active.replacement != null) { active = active.replacement; entry.setValue(active); }
            // nextCheck 0 forces a recheck next tick, caption resets so the line is reissued, and
            // restarts wait out the backoff.
            active.nextCheck = 0; active.caption = Long.MIN_VALUE / 2; active.retry = tick + active.lifecycle.restartBackoffTicks();
        }
    }

    public void clear() {
        invalidate();
        sources.clear();
        stopped.clear();
        seen.clear();
        repeated.clear();
        // The next tick is treated as the first, so sourceClock starts again from zero.
        tick = Long.MIN_VALUE;
        sourceClock = 0;
        publicAttempts = attempts = publicHistory = 0;
    }

    public int sources() { return sources.size(); }

    public boolean containsSource(Object source) { return sources.containsKey(source); }
    public int voices() { return playing.size(); }
    public int history() { return seen.size(); }

    private static boolean matches(Active active, AudioCatalog.Profile profile) {
        // The cue is compared by identity and the lifecycle by equals.
        return active.cue == profile.body() && active.lifecycle.equals(profile.lifecycle());
    }

    private static void update(Active active, Context context, long revision, BooleanSupplier valid,
                               BooleanSupplier activity, long expiry) {
        active.context = context;
        active.revision = revision;
        active.valid = valid;
        active.activity = activity;
        active.expiry = expiry;
    }

    private boolean inRange(AudioCatalog.Cue cue, Context context) {
        // Only world-scoped cues are limited by their audience radius.
        return cue.audience().scope() != AudioCatalog.Scope.WORLD ||
                listener.distanceToSqr(context.position()) <= cue.audience().radius() * cue.audience().radius();
    }

    private static boolean finite(Vec3 position) {
        return Double.isFinite(position.x) && Double.isFinite(position.y) && Double.isFinite(position.z);
    }

    private void start(Active active, float gain) {
        // A null voice leaves the active out of playing, so it is not counted by admit.
        active.voice = sink.play(active.cue, active.context, active.loop, gain);
        if (active.voice != null) playing.add(active);
    }

    private void stop(Active active) {
        // Repeated calls do nothing; the active stays in its map or list and only loses its voice.
        if (active.voice != null) {
            active.voice.close();
            active.voice = null;
            playing.remove(active);
        }
    }

    private double distance(Active active) {
        return active.cue.audience().scope() == AudioCatalog.Scope.WORLD ? active.context.position().distanceToSqr(listener) : 0D;
    }

    private boolean admit(Active incoming) {
        // Counts playing voices of the same kind, in the same group, and in that group from the
        // same context source.
        int type = 0, group = 0, source = 0;
        for (Active active : playing) {
            if (active.loop == incoming.loop) type++;
            boolean sameGroup = active.cue.admission().group().equals(incoming.cue.admission().group());
            if (sameGroup) { group++; if (active.context.source().equals(incoming.context.source())) source++; }
        }
        AudioCatalog.Admission rule = incoming.cue.admission();
        // The per-source cap is absolute and is never met by eviction.
        if (source >= rule.perSource()) return false;
        boolean typeLimited = type >= (incoming.loop ? LOOP_LIMIT : SHOT_LIMIT), groupLimited = group >= rule.perGroup();
        if (!typeLimited && !groupLimited) return true;

        Active victim = null;
        for (Active active : playing) {
            // When both caps are hit, the victim must share the type and the group, so one
            // eviction frees both.
            if (typeLimited && active.loop != incoming.loop) continue;
            if (groupLimited && !active.cue.admission().group().equals(rule.group())) continue;
            int priority = active.cue.playback().priority(), incomingPriority = incoming.cue.playback().priority();
            // Same victim rule as source eviction: with group cap 2, two priority-1 voices and a
            // priority-3 incoming cue, the farther one is evicted.
            if (priority > incomingPriority || (priority == incomingPriority && distance(active) <= distance(incoming) + 4D)) continue;
            if (victim == null || priority < victim.cue.playback().priority() ||
                    (priority == victim.cue.playback().priority() && distance(active) > distance(victim))) victim = active;
        }
        if (victim == null) return false;
        stop(victim);
        // An evicted loop waits out its restart backoff; an evicted one-shot is dropped for good.
        if (victim.loop) victim.retry = tick + victim.lifecycle.restartBackoffTicks(); else shots.remove(victim);
        return true;
    }
}
