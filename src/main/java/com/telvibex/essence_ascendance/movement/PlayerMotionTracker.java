package com.telvibex.essence_ascendance.movement;

import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.config.PostureBalanceSettings;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A server player's motion as the server sees it: the displacement of the last sampled tick, a
 * move longer than the posture limit as a discontinuity (teleport), forces applied by the mod, and
 * whether the client reported movement intent.
 */
public final class PlayerMotionTracker {
    public record Sample(Vec3 velocity, boolean discontinuity, boolean intentional) {
    }

    private static final class Track {
        final PostureBalanceSettings.Movement limits;
        Vec3 last;
        long sampled = Long.MIN_VALUE;
        long forced = Long.MIN_VALUE;
        Sample sample = new Sample(Vec3.ZERO, true, false);

        Track(PostureBalanceSettings.Movement limits, Vec3 position) {
            this.limits = limits;
            last = position;
        }
    }

    private static final Map<UUID, Track> TRACKS = new ConcurrentHashMap<>();

    private PlayerMotionTracker() {
    }

    /** Starts following the player with the given limits; a followed player keeps their track. */
    public static void track(ServerPlayer player, PostureBalanceSettings.Movement limits) {
        TRACKS.computeIfAbsent(player.getUUID(), id -> new Track(limits, player.position()));
    }

    /** This tick's sample; the first sample after tracking starts is a discontinuity. */
    public static Sample sample(ServerPlayer player) {
        Track track = TRACKS.get(player.getUUID());
        if (track == null) return new Sample(player.getDeltaMovement(), true, false);
        long now = now(player);
        if (track.sampled != now) {
            Vec3 delta = player.position().subtract(track.last);
            boolean jump = track.sampled == Long.MIN_VALUE || !Double.isFinite(delta.lengthSqr())
                    || delta.length() > track.limits.maximumDisplacement();
            track.sample = new Sample(jump ? Vec3.ZERO : delta, jump,
                    AttunementGameplay.movementIntent(player, track.limits.intentTimeoutTicks()));
            track.last = player.position();
            track.sampled = now;
        }
        return track.sample;
    }

    /** The tracked velocity, or the entity's own motion for a player not followed. */
    public static Vec3 velocity(ServerPlayer player) {
        Track track = TRACKS.get(player.getUUID());
        return track == null ? player.getDeltaMovement() : sample(player).velocity();
    }

    /** The mod pushed the player this tick. */
    public static void forced(ServerPlayer player) {
        Track track = TRACKS.get(player.getUUID());
        if (track != null) track.forced = now(player);
    }

    /** True in the tick of a push by the mod and the tick after it (the move it caused). */
    public static boolean nonJumpForced(ServerPlayer player) {
        Track track = TRACKS.get(player.getUUID());
        return track != null && track.forced != Long.MIN_VALUE && now(player) - track.forced <= 1;
    }

    public static void forget(ServerPlayer player) {
        TRACKS.remove(player.getUUID());
    }

    private static long now(ServerPlayer player) {
        return player.level().getServer().getTickCount();
    }
}
