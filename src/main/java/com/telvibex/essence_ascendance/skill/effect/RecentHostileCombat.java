package com.telvibex.essence_ascendance.skill.effect;

import com.telvibex.essence_ascendance.gameplay.OutcomePolicies;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/**
 * A player's current fight with hostile mobs: accepted damage dealt to hostiles, each hit less
 * than the reader's timeout after the one before, in the same dimension. Automatic meals
 * completed during a fight are counted.
 */
public final class RecentHostileCombat {
    /** A hit and the gap since the hit before it (first hit: Long.MAX_VALUE). */
    private record Hit(long tick, long gap) {
    }

    private static final class Record {
        /** Hits whose gap exceeds every later hit's gap, oldest first: the possible fight starts. */
        final Deque<Hit> starts = new ArrayDeque<>();
        long last = Long.MIN_VALUE;
        ResourceKey<Level> dimension;
        long mealsStart = Long.MIN_VALUE;
        int meals;
    }

    private static final Map<UUID, Record> RECORDS = new ConcurrentHashMap<>();

    private RecentHostileCombat() {
    }

    /** Accepted damage by the player to a hostile target starts or extends the fight. */
    public static void acceptedEncounterDamage(ServerPlayer actor, LivingEntity target) {
        if (!(target instanceof Enemy) || target == actor) return;
        long now = actor.level().getServer().overworld().getGameTime();
        Record record = RECORDS.computeIfAbsent(actor.getUUID(), id -> new Record());
        Hit hit = new Hit(now, record.last == Long.MIN_VALUE
                || !actor.level().dimension().equals(record.dimension) ? Long.MAX_VALUE : now - record.last);
        while (!record.starts.isEmpty() && record.starts.peekLast().gap() <= hit.gap()) record.starts.removeLast();
        record.starts.addLast(hit);
        record.last = now;
        record.dimension = actor.level().dimension();
    }

    /** The id of the fight still running within the timeout, or null. */
    public static String encounter(SkillEffectRuntime.Context context, int timeoutTicks) {
        long start = encounterStartedAt(context, timeoutTicks);
        return start < 0L ? null : context.player().getUUID() + ":" + start;
    }

    /** The tick the running fight started (its first hit after a gap of the timeout or more), or -1. */
    public static long encounterStartedAt(SkillEffectRuntime.Context context, int timeoutTicks) {
        Record record = RECORDS.get(context.player().getUUID());
        if (record == null || !OutcomePolicies.sameFight(record.last, context.now(), timeoutTicks,
                context.player().level().dimension().equals(record.dimension))) return -1L;
        long start = -1L;
        for (Hit hit : record.starts) if (hit.gap() >= timeoutTicks) start = hit.tick();
        return start;
    }

    /** Counts one completed automatic meal in the running fight: the count so far, 0 when none runs. */
    public static int completedAutomaticMeal(SkillEffectRuntime.Context context, int timeoutTicks) {
        long start = encounterStartedAt(context, timeoutTicks);
        if (start < 0L) return 0;
        Record record = RECORDS.get(context.player().getUUID());
        if (record.mealsStart != start) {
            record.mealsStart = start;
            record.meals = 0;
        }
        return ++record.meals;
    }

    static void forget(ServerPlayer player) {
        RECORDS.remove(player.getUUID());
    }
}
