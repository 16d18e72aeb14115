/*
 * Keeps, for each actor, which victims each named action has already killed and a short queue of
 * recent kills, so kill streaks can be checked. All state lives in one map keyed by actor, and
 * every public read or write prunes it first, so nothing older than 200 ticks is ever counted.
 * killed() checks and records a kill, and recent() returns a copy of the queue. The repeated-type
 * and distinct-type checks work on the tail of that copy.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/** Server-owned bounded same-action kill history per actor. */
public final class CombatSequences {
	public static final int MAX_ACTORS = 256, MAX_ACTIONS = 64, MAX_VICTIMS = 64, MAX_KILLS = 32;
	public static final long EXPIRATION_TICKS = 200L;
	/**
	 * One accepted kill, numbered by a per-actor counter that only increases, so later kills carry
	 * larger order values.
	 */
	public record Kill(long order, CombatOutcome.Context context) {}
	public record Accepted(boolean accepted, int hostileKills) {}
	private static final class Action {
		final long started;
		final Set<UUID> victims = new HashSet<>();
		int hostile;
		Action(long started) { this.started = started; }
	}
	private static final class Actor {
		final Map<String, Action> actions = new HashMap<>();
		final Deque<Kill> kills = new ArrayDeque<>();
		long order;
		long lastTick;
		String dimension;
	}
	private final Map<UUID, Actor> actors = new HashMap<>();

	/**
	 * Accepts a kill only when it was committed in the last 199 ticks. For example, with now 300,
	 * a committed tick of 101 passes and 100 is refused. It returns whether the kill was accepted,
	 * together with the hostile-kill count for the context's action.
	 */
	public Accepted killed(CombatOutcome.Context context, long now) {
		if (context == null || context.actor() == null || context.victim() == null || context.actionId()
				== null || context.actionId().isBlank() || now < context.committedTick()
				|| now - context.committedTick() >= EXPIRATION_TICKS) return new Accepted(false, 0);
		prune(now);
		Actor actor = actors.get(context.actor());
		if (actor == null) {
			// When 256 actors are already tracked, a new actor is refused instead of evicting
			// another.
			if (actors.size() >= MAX_ACTORS) return new Accepted(false, 0);
			actor = new Actor();
			actors.put(context.actor(), actor);
		}
		// Moving to another dimension, or a clock that went backwards, wipes the actor's history.
		// This stops kills from separate dimensions or timelines from combining.
		if (!Objects.equals(actor.dimension, context.dimension()) || now < actor.lastTick) {
			actor.actions.clear();
			actor.kills.clear();
		}
		actor.dimension = context.dimension();
		actor.lastTick = now;
		Action action = actor.actions.get(context.actionId());
		// A victim already credited to any of this actor's actions is refused, so one death counts
		// once even across different actions. The reported count is the current action's, or 0 if
		// that action is new.
		for (Action existing : actor.actions.values()) if (existing.victims.contains(context.victim()))
			return new Accepted(false, action == null ? 0 : action.hostile);
		if (action == null) {
			if (actor.actions.size() >= MAX_ACTIONS) return new Accepted(false, 0);
			action = new Action(now);
			actor.actions.put(context.actionId(), action);
		}
		if (action.victims.size() >= MAX_VICTIMS) return new Accepted(false, action.hostile);
		action.victims.add(context.victim());
		if (context.hostile()) action.hostile++;
		// The queue holds at most 32 kills: the oldest is dropped before a new one is appended.
		if (actor.kills.size() == MAX_KILLS) actor.kills.removeFirst();
		actor.kills.addLast(new Kill(++actor.order, context));
		return new Accepted(true, action.hostile);
	}

	public List<Kill> recent(UUID actor, long now) {
		prune(now);
		Actor state = actors.get(actor);
		return state == null ? List.of() : List.copyOf(state.kills);
	}

	/**
	 * True when the last count kills all have this victim type. For example, with count 3 and tail
	 * types zombie, zombie, zombie the result is true. With fewer than count kills recorded it is
	 * false.
	 */
	public boolean repeatedType(UUID actor, String type, int count, long now) {
		if (count < 1 || count > MAX_KILLS) return false;
		List<Kill> kills = recent(actor, now);
		return kills.size() >= count && kills.subList(kills.size() - count, kills.size()).stream()
				.allMatch(kill -> kill.context().victimType().equals(type));
	}

	/**
	 * True when the last count kills all have different types. For example, the tail skeleton,
	 * zombie, skeleton has 2 distinct types, which is not 3, so the result is false.
	 */
	public boolean distinctTypes(UUID actor, int count, long now) {
		if (count < 1 || count > MAX_KILLS) return false;
		List<Kill> kills = recent(actor, now);
		return kills.size() >= count && kills.subList(kills.size() - count, kills.size()).stream()
				.map(kill -> kill.context().victimType()).distinct().count() == count;
	}

	public void forget(UUID actor) {
		actors.remove(actor);
	}

	public void clear() {
		actors.clear();
	}

	private void prune(long now) {
		// Actors idle for 200 ticks or more, or whose last tick is in the future, are dropped
		// whole. Actions and kills inside the remaining actors are then expired by the same rule.
		actors.values().removeIf(actor -> now < actor.lastTick || now - actor.lastTick >= EXPIRATION_TICKS);
		for (Actor actor : actors.values()) {
			actor.actions.values().removeIf(action -> now < action.started || now - action.started >= EXPIRATION_TICKS);
			actor.kills.removeIf(kill -> now < kill.context().committedTick()
					|| now - kill.context().committedTick() >= EXPIRATION_TICKS);
		}
	}
}
