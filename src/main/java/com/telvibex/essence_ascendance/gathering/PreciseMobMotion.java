/*
 * Keeps track of launched mobs that have any velocity component above 3.9. For each tracked mob,
 * update builds a payload with its dimension, id, UUID and exact velocity. synchronize turns that
 * payload into server-to-client packets for the given broadcast consumer. Tracking stops when the
 * mob is removed, when its speed is non-finite or above one million, or after the update in which
 * its velocity drops back within range.
 */
package com.telvibex.essence_ascendance.gathering;

import com.telvibex.essence_ascendance.network.PreciseMobMotionPayload;

import dev.architectury.networking.NetworkManager;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Sends precise velocity for launched mobs moving faster than the vanilla velocity packet can carry. */
public final class PreciseMobMotion {
    /**
     * Used as a set, where every value is TRUE; weak keys let mobs that are no longer referenced
     * elsewhere drop out.
     */
    private static final Map<Mob, Boolean> LAUNCHED = new WeakHashMap<>();

    private PreciseMobMotion() {}

    /**
     * Checked per axis: (4, 0, 0) exceeds the limit, but (3.9, 3.9, 3.9) does not.
     */
    public static boolean exceedsNativePacket(Vec3 velocity) {
        return Math.abs(velocity.x) > 3.9D || Math.abs(velocity.y) > 3.9D
                || Math.abs(velocity.z) > 3.9D;
    }

    public static void launched(Mob mob) {
        if (exceedsNativePacket(mob.getDeltaMovement())) {
            LAUNCHED.put(mob, Boolean.TRUE);
        }
    }

    /** Stops tracking a mob once its velocity fits a vanilla packet again, after one last update. */
    public static PreciseMobMotionPayload update(Entity entity) {
        // Null means there is nothing to send, and synchronize then returns without broadcasting.
        if (!(entity instanceof Mob mob) || !LAUNCHED.containsKey(mob)) {
            return null;
        }
        if (mob.isRemoved()) {
            LAUNCHED.remove(mob);
            return null;
        }
        Vec3 velocity = mob.getDeltaMovement();
        if (!Double.isFinite(velocity.lengthSqr()) || velocity.length() > 1_000_000.0D) {
            LAUNCHED.remove(mob);
            return null;
        }
        // The mob is removed before the return, so one last payload with its in-range velocity is
        // still sent.
        if (!exceedsNativePacket(velocity)) {
            LAUNCHED.remove(mob);
        }
        return new PreciseMobMotionPayload(mob.level().dimension().identifier(),
                mob.getId(), mob.getUUID(), velocity);
    }

    public static void synchronize(Entity entity, Consumer<Packet<?>> broadcast) {
        PreciseMobMotionPayload payload = update(entity);
        if (payload == null) {
            return;
        }
        NetworkManager.toPackets(NetworkManager.Side.S2C, payload, entity.registryAccess())
                .forEach(broadcast);
    }
}
