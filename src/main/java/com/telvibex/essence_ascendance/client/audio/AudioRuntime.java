/*
 * Drives client sound from world state the server has already settled. Each tick it advances a
 * private clock, ticks the engine and captions, then, if unpaused and the player is alive,
 * discovers machine beams and player thrust. Loops go through reconcile with a key, profile,
 * context and validity and activity suppliers; one-shots come from UI presses, world events,
 * player events and auditions. Nearly every entry point first calls prepare, which clears queued
 * sound when the level or player object changes or the player dies. Machine discovery walks the
 * 5x5 chunks around the player in bounded slices.
 */
package com.telvibex.essence_ascendance.client.audio;

import com.telvibex.essence_ascendance.audio.AudioCatalog;
import com.telvibex.essence_ascendance.audio.AudioEngine;
import com.telvibex.essence_ascendance.audio.AudioSourceBridge;
import com.telvibex.essence_ascendance.audio.AudioSources;
import com.telvibex.essence_ascendance.audio.FeedbackTime;
import com.telvibex.essence_ascendance.client.ChannelSessionsClientState;
import com.telvibex.essence_ascendance.client.ClientPacketDispatch;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserBlockEntity;
import com.telvibex.essence_ascendance.visual.FlightVisualState;
import com.telvibex.essence_ascendance.visual.MachineVisualState;
import com.telvibex.essence_ascendance.visual.transientfx.WorldVisualEvent;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;

/** Observes an already-authoritative world and replays the declared semantic recipe. */
public final class AudioRuntime {
    /**
     * Kept as a field next to the engine so resourcesReloaded can invalidate it directly.
     */
    private static final NativeAudio NATIVE = new NativeAudio();
    private static final AudioEngine ENGINE = new AudioEngine(NATIVE);
    /**
     * The thrust profile is resolved once, when the class loads, and reused for every flying
     * player.
     */
    private static final AudioCatalog.Profile FLIGHT = AudioCatalog.get().profile("mobility.thrust");

    /**
     * Typed as Object and only compared by identity in prepare, to notice a swapped level or
     * player.
     */
    private static Object world;
    private static Object player;
    /**
     * Stores whether the local player was alive at the previous prepare; only a change from true
     * to false clears queued sound.
     */
    private static boolean listenerAlive;
    /**
     * Counts tick calls and is never reset by clear. It serves as the reconcile revision, the scan
     * timer and the audition expiry base.
     */
    private static long clock;
    /**
     * Incremented for each UI, audition or profile-audition call, so each gets a distinct
     * occurrence number.
     */
    private static long sequence;
    /**
     * Index from 0 to 24 of the next chunk in the 5x5 scan, in row-major order.
     */
    private static int scanChunk;
    /**
     * A block coordinate shifted right by 4 can never equal Integer.MIN_VALUE, so the first
     * discoverMachines call always sees a new centre.
     */
    private static int scanX = Integer.MIN_VALUE;
    private static int scanZ = Integer.MIN_VALUE;
    /**
     * Stays true while a scan round is unfinished; it becomes false only after all 25 chunks are
     * drained.
     */
    private static boolean scanPending = true;
    // Clock tick before which a completed machine scan is not repeated.
    private static long nextScan;
    // Entities rotate independently so every player is eventually visited.
    private static int entityCursor;
    // A tick samples at most 32 machines; the cursor resumes the current chunk on the next tick.
    private static Iterator<BlockEntity> cursor =
            Collections.emptyIterator();

    private AudioRuntime() {
    }

    /**
     * Installs the UI playback sink and the snapshot-change callback, then registers the audio
     * development commands.
     */
    public static void init() {
        AudioUi.install(AudioRuntime::ui);
        AudioSourceBridge.install(AudioRuntime::snapshotChanged);
        AudioDevelopment.init();
    }

    static long clock() {
        return clock;
    }

    /** Clears both engine and caption queued work, so no sound survives its source. */
    public static void clear() {
        ENGINE.clear();
        CaptionRouter.clear();
        player = null;
        world = null;
        listenerAlive = false;
        entityCursor = 0;
        cursor = Collections.emptyIterator();
        // Setting nextScan to 0 and the scan centre back to the sentinels forces a fresh scan from
        // chunk 0 on the next unpaused tick. clock and sequence keep counting.
        nextScan = 0L;
        scanChunk = 0;
        scanZ = Integer.MIN_VALUE;
        scanX = Integer.MIN_VALUE;
        scanPending = true;
    }

    /** Invalidates engine, native and caption state after a resource reload. */
    public static void resourcesReloaded() {
        // Unlike clear, this keeps player, world, liveness and scan state.
        ENGINE.invalidate();
        NATIVE.invalidated();
        CaptionRouter.clear();
    }

    private static void prepare() {
        ClientPacketDispatch.preparePresentationConnection();
        Minecraft mc = Minecraft.getInstance();
        // An identity change, for example a new level or a respawned player object, drops every
        // sound and cursor tied to the old objects before storing the new ones.
        if (world != mc.level || player != mc.player) {
            clear();
            world = mc.level;
            player = mc.player;
        }
        boolean alive = mc.player != null && mc.player.isAlive();
        // Only the alive-to-dead transition clears; while the player stays dead, later calls do
        // not clear again.
        if (listenerAlive && !alive) {
            ENGINE.clear();
            CaptionRouter.clear();
        }
        listenerAlive = alive;
        // The engine is ticked even while paused; it receives the paused flag.
        ENGINE.tick(clock, mc.player == null ? Vec3.ZERO : mc.player.position(), mc.isPaused());
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        prepare();
        clock++;
        // prepare has just ticked the engine with the previous clock value; the engine is then
        // ticked again here with the advanced clock.
        ENGINE.tick(clock, mc.player == null ? Vec3.ZERO : mc.player.position(), mc.isPaused());
        CaptionRouter.tick(clock);
        // While paused or dead, the clock, engine and captions still advance, but no sessions are
        // ticked and no new sources are discovered.
        if (mc.isPaused() || !listenerAlive) return;
        ChannelSessionsClientState.tick();
        discoverMachines();
        discoverEntities();
    }

    /**
     * Only recipes whose audience scope is UI play, with the control as source and no position;
     * any other semantic is ignored.
     */
    public static void ui(String semantic, Object control) {
        prepare();
        AudioCatalog.Cue cue = AudioCatalog.get().recipe(semantic);
        if (cue == null || cue.audience().scope() != AudioCatalog.Scope.UI) return;
        ENGINE.oneShot(cue, new AudioEngine.Context(control, Vec3.ZERO, ++sequence));
    }

    /**
     * Public overload that passes the caller's active flag and revision straight to the engine.
     */
    public static void reconcile(Object key, AudioCatalog.Profile profile, AudioEngine.Context context,
                                 boolean active, long revision, BooleanSupplier valid) {
        prepare();
        ENGINE.reconcile(key, profile, context, active, revision, valid);
    }

    /**
     * Private overload used by machine discovery: always active, uses clock as the revision, and
     * adds an activity supplier for the engine to poll.
     */
    private static void reconcile(Object key, AudioCatalog.Profile profile, AudioEngine.Context context,
                                  BooleanSupplier valid, BooleanSupplier activity) {
        prepare();
        ENGINE.reconcile(key, profile, context, true, clock, valid, activity);
    }

    /**
     * Does not call prepare, so removing a key never triggers the level-change reset.
     */
    public static void remove(Object key) {
        ENGINE.remove(key);
    }

    /**
     * Drops events from another dimension, events that FeedbackTime.fresh rejects against the
     * level's game time, unresolved recipes and UI-scoped cues.
     */
    public static void world(WorldVisualEvent event, long occurrence, long originatingTick) {
        prepare();
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !level.dimension().identifier().equals(event.dimension())
                || !FeedbackTime.fresh(originatingTick, level.getGameTime())) return;
        AudioCatalog.Cue cue = AudioCatalog.get().recipe(event.recipeId().toString(),
                event.parameterA(), event.parameterB());
        if (cue == null || cue.audience().scope() == AudioCatalog.Scope.UI) return;
        // A negative id means the event has no entity; a non-negative id can still resolve to
        // null.
        Entity entity = event.sourceEntityId() < 0 ? null : level.getEntity(event.sourceEntityId());
        // PLAYER-scoped cues play only when the event's entity is the local player; the same event
        // sourced from another player is skipped.
        if (cue.audience().scope() == AudioCatalog.Scope.PLAYER) {
            if (entity != Minecraft.getInstance().player || entity == null) return;
            ENGINE.oneShot(cue, new AudioEngine.Context(entity, Vec3.ZERO, occurrence));
            return;
        }
        // Without an entity id, the source is the block containing the event position. Otherwise
        // AudioSources.oneShotSource receives the entity, or null if it is missing or removed.
        // Either way, the sound is placed at the event position.
        Object source = event.sourceEntityId() < 0 ? BlockPos.containing(event.position())
                : AudioSources.oneShotSource(entity != null && !entity.isRemoved() ? entity : null, occurrence);
        ENGINE.oneShot(cue, new AudioEngine.Context(source, event.position(), occurrence));
    }

    /**
     * The caller supplies the source; this needs a local player and a PLAYER-scoped recipe, or it
     * does nothing.
     */
    public static void player(String semantic, Object source, long occurrence) {
        prepare();
        AudioCatalog.Cue cue = AudioCatalog.get().recipe(semantic);
        if (Minecraft.getInstance().player == null || cue == null
                || cue.audience().scope() != AudioCatalog.Scope.PLAYER) return;
        ENGINE.oneShot(cue, new AudioEngine.Context(source, Vec3.ZERO, occurrence));
    }

    /**
     * Bridge callback for a block-entity snapshot change: the machine is handled at once, and a
     * scan is then scheduled for the next tick.
     */
    private static void snapshotChanged(BlockEntity source) {
        machineChanged(source);
        // A completed scan restarts from the first chunk; a pending one continues.
        if (!scanPending) {
            scanChunk = 0;
            cursor = Collections.emptyIterator();
        }
        scanPending = true;
        // Zeroing nextScan lets discoverMachines resume on the next unpaused tick instead of
        // waiting out the 20-tick gap.
        nextScan = 0L;
    }

    /**
     * A removed block entity drops every engine sound tied to it, whatever the player state.
     * Otherwise only a client-side entity in the current level, with a live local player, is
     * handled. Crucibles and infusers get transfer loops, and other types are ignored.
     */
    public static void machineChanged(BlockEntity source) {
        if (source != null && source.isRemoved()) {
            ENGINE.removeIncarnation(source);
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.player.isAlive() || source == null
                || source.getLevel() == null || !source.getLevel().isClientSide()
                || source.getLevel() != mc.level) return;
        if (source instanceof EssenceCrucibleBlockEntity crucible) playerTransfers(crucible);
        else if (source instanceof EssenceInfuserBlockEntity infuser) infuserTransfer(infuser);
    }

    /**
     * Requires the current level, a block entity that is not removed, and the loaded chunk's entry
     * at its position to be this exact object; a replacement instance at the same position fails.
     */
    private static boolean loaded(BlockEntity source) {
        Level level = source.getLevel();
        return level != null && Minecraft.getInstance().level == level && !source.isRemoved()
                && loadedAt(source.getBlockPos()) == source;
    }

    private static BlockEntity loadedAt(BlockPos position) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return null;
        // Shifting right by 4 gives chunk coordinates; false asks for no loading, so a chunk that
        // is not fully loaded yields null.
        LevelChunk chunk = level.getChunkSource().getChunk(position.getX() >> 4, position.getZ() >> 4,
                ChunkStatus.FULL, false);
        return chunk == null ? null : chunk.getBlockEntities().get(position);
    }

    /**
     * For example, a block at (0,64,0) has centre (0.5,64.5,0.5); with a destination at
     * (10.5,64.5,0.5), the midpoint is (5.5,64.5,0.5).
     */
    private static Vec3 midpoint(BlockEntity source, Vec3 destination) {
        return Vec3.atCenterOf(source.getBlockPos()).add(destination).scale(0.5);
    }

    /**
     * One beam loop per player stream that AudioSources.playerTransfer accepts. Every loop uses
     * the crucible-side profile, chosen by the count of active pylons.
     */
    private static void playerTransfers(EssenceCrucibleBlockEntity source) {
        if (!loaded(source)) return;
        ClientLevel level = Minecraft.getInstance().level;
        MachineVisualState.Crucible state = source.visualState();
        AudioCatalog.Profile profile = AudioCatalog.get().profile(
                AudioSources.beamProfile(true, state.activePylons().size()));
        for (MachineVisualState.PlayerStream stream : state.playerStreams()) {
            if (!AudioSources.playerTransfer(stream)) continue;
            Player destination = level.getPlayerByUUID(stream.player());
            if (destination == null || !destination.isAlive() || destination.isRemoved()) continue;
            // Keyed by crucible, "transfer" and the destination player, so each destination gets
            // its own loop.
            AudioEngine.Source key = new AudioEngine.Source(source, "transfer", destination);
            // The position supplier recomputes the midpoint as the player moves. Validity needs
            // the crucible loaded and the same player object still alive in this level under that
            // UUID. Activity re-reads the crucible's current visual state.
            reconcile(key, profile, new AudioEngine.Context(key, midpoint(source, destination.position()), 0L,
                            () -> midpoint(source, destination.position())),
                    () -> loaded(source) && destination.level() == level && !destination.isRemoved()
                            && destination.isAlive() && level.getPlayerByUUID(stream.player()) == destination,
                    () -> AudioSources.playerTransfer(source.visualState(), stream.player()));
        }
    }

    /**
     * Works from the infuser side: the linked position must hold a loaded crucible. The profile is
     * picked with false and the crucible's pylon count, and the midpoint is fixed because both
     * blocks stay put.
     */
    private static void infuserTransfer(EssenceInfuserBlockEntity destination) {
        if (!loaded(destination) || !AudioSources.infuserTransfer(destination.visualState())) return;
        BlockPos linked = destination.visualState().linkedCrucible();
        if (!(loadedAt(linked) instanceof EssenceCrucibleBlockEntity source) || !loaded(source)) return;
        AudioEngine.Source key = new AudioEngine.Source(source, "transfer", destination);
        AudioCatalog.Profile profile = AudioCatalog.get().profile(
                AudioSources.beamProfile(false, source.visualState().activePylons().size()));
        // Validity also fails once the infuser links to a different crucible position.
        reconcile(key, profile,
                new AudioEngine.Context(key,
                        midpoint(source, Vec3.atCenterOf(destination.getBlockPos())), 0L),
                () -> loaded(source) && loaded(destination)
                        && source.getBlockPos().equals(destination.visualState().linkedCrucible()),
                () -> AudioSources.infuserTransfer(destination.visualState()));
    }

    private static void discoverEntities() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        ClientLevel level = mc.level;
        // At most 32 players per tick; the cursor covers every player across ticks.
        List<AbstractClientPlayer> players = level.players();
        // For example, with 50 players one tick visits indices 0 to 31, and the next visits 32 to
        // 49 and then 0 to 13.
        int count = Math.min(32, players.size());
        for (int n = 0; n < count; n++) {
            // Wrapping inside the loop also covers a list that shrank since the last tick.
            if (entityCursor >= players.size()) entityCursor = 0;
            AbstractClientPlayer source = players.get(entityCursor++);
            boolean active = source.isAlive() && !source.isRemoved()
                    && AudioSources.thrust(((FlightVisualState)source).essenceAscendance$flightFlags());
            if (!active) continue;
            AudioEngine.Source key = new AudioEngine.Source(source, "thrust");
            // A loop already under this key is left to the engine's validity and activity
            // suppliers, so only players newly thrusting are reconciled here.
            if (ENGINE.containsSource(key)) continue;
            ENGINE.reconcile(key, FLIGHT, new AudioEngine.Context(key, source.position(), 0L, source::position), true,
                    clock, () -> mc.level == level && !source.isRemoved() && source.isAlive()
                            && level.getEntity(source.getId()) == source,
                    () -> AudioSources.thrust(((FlightVisualState)source).essenceAscendance$flightFlags()));
        }
    }

    private static void discoverMachines() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        // Scans the 5x5 chunks around the player's chunk.
        int x = mc.player.blockPosition().getX() >> 4;
        int z = mc.player.blockPosition().getZ() >> 4;
        // When the player crosses into another chunk, the scan restarts at chunk 0 around the new
        // centre, and any half-walked iterator is dropped.
        if (x != scanX || z != scanZ) {
            scanX = x;
            scanZ = z;
            scanChunk = 0;
            cursor = Collections.emptyIterator();
            scanPending = true;
            nextScan = 0L;
        }
        // A completed scan is repeated after 20 ticks.
        if (clock < nextScan) return;
        // Marks a round in progress whenever scanning resumes, so a snapshot change mid-round
        // continues it rather than restarting.
        scanPending = true;
        int visited = 0, chunks = 0;
        try {
            // Stops after 32 block entities or 25 chunk fetches, whichever comes first; the
            // unfinished iterator stays in cursor for the next tick.
            while (visited < 32 && chunks < 25) {
                if (cursor.hasNext()) {
                    machineChanged(cursor.next());
                    visited++;
                    continue;
                }
                // All 25 chunks are drained, so the round ends, and the next round starts 20 clock
                // ticks later.
                if (scanChunk >= 25) {
                    scanChunk = 0;
                    scanPending = false;
                    nextScan = clock + 20L;
                    return;
                }
                int index = scanChunk++;
                // Maps the index to offsets x = index % 5 - 2 and z = index / 5 - 2: index 0 gives
                // (-2,-2), 12 gives (0,0) and 24 gives (2,2).
                LevelChunk chunk = mc.level.getChunkSource().getChunk(
                        scanX + index % 5 - 2, scanZ + index / 5 - 2, ChunkStatus.FULL, false);
                chunks++;
                // An unloaded chunk yields an empty iterator, so the loop moves on to the next
                // index.
                cursor = chunk == null
                        ? Collections.emptyIterator()
                        : chunk.getBlockEntities().values().iterator();
            }
        } catch (ConcurrentModificationException ignored) {
            // If a chunk's block-entity map changes while it is being walked, the rest of that
            // chunk is dropped; scanChunk has already advanced, so scanning continues with the
            // next chunk.
            cursor = Collections.emptyIterator();
        }
    }

    /**
     * Single fixed key shared by every profile audition and by auditionStop.
     */
    private static final Object AUDITION = new Object();

    /** Auditions a profile for up to 200 ticks or until stopped. */
    static void auditionStart(String profile) {
        prepare();
        Minecraft mc = Minecraft.getInstance();
        AudioCatalog.Profile resolved = AudioCatalog.get().profile(profile);
        // Expiry is measured on this class's clock; started at 1000, the validity supplier turns
        // false from 1200. The position is captured once, at start.
        long expires = clock + 200L;
        ENGINE.reconcile(AUDITION, resolved, new AudioEngine.Context(
                AUDITION, mc.player == null ? Vec3.ZERO : mc.player.position(), ++sequence), true,
                clock, () -> clock < expires);
    }

    static void auditionStop() {
        ENGINE.remove(AUDITION);
    }

    /**
     * Plays a one-shot with this class as source at the player's position and no scope check, so
     * any resolvable cue, UI cues included, can be auditioned.
     */
    static void audition(String semantic) {
        prepare();
        AudioCatalog.Cue cue = AudioCatalog.get().recipe(semantic);
        if (cue == null) return;
        Minecraft mc = Minecraft.getInstance();
        Vec3 pos = mc.player == null ? Vec3.ZERO : mc.player.position();
        ENGINE.oneShot(cue, new AudioEngine.Context(AudioRuntime.class, pos, ++sequence));
    }
}
