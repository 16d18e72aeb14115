package com.telvibex.essence_ascendance.utility;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Each player's sanctuary encounters: which targets the player has damaged, and when. */
public final class UtilitySanctuaryService {
    private static final Map<UUID, SanctuaryEncounterTracker> TRACKERS = new ConcurrentHashMap<>();

    private UtilitySanctuaryService() {
    }

    /** Damage the player dealt and the target accepted marks the target's encounter as damaged. */
    public static void acceptedDamage(ServerPlayer actor, LivingEntity target) {
        SanctuaryEncounterTracker tracker = tracker(actor);
        synchronized (tracker) {
            tracker.damaged(target.getUUID(), target.level().dimension().identifier().toString(),
                    actor.level().getGameTime());
        }
    }

    public static SanctuaryEncounterTracker tracker(ServerPlayer player) {
        return TRACKERS.computeIfAbsent(player.getUUID(), id -> new SanctuaryEncounterTracker());
    }

    public static void forget(ServerPlayer player) {
        TRACKERS.remove(player.getUUID());
    }
}
