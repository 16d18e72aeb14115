/*
 * Runs melee actions for action-driven weapons on the server. It checks client stab or swipe
 * inputs, starts one action per player and advances it each tick through its phases. Along the way
 * it traces the weapon pose against the world, damages each contacted entity at most once and
 * syncs state to the client. Per-player state sits in a static map: Gate holds input ordering,
 * rate limits and a reentrancy flag, and Action holds one swing's frozen context and moving pose.
 * Inputs go through input or attempt into accept, observeAim buffers aim samples between ticks,
 * and tick consumes them; cancel, equipmentChanged, disconnected and clear end or reset state.
 */
package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.equipment.WeaponActionGeometry.Knot;
import com.telvibex.essence_ascendance.equipment.WeaponActionGeometry.Pose;
import com.telvibex.essence_ascendance.equipment.personalized.PersonalizedEquipmentDefinition;
import com.telvibex.essence_ascendance.equipment.personalized.PersonalizedEquipmentService;
import com.telvibex.essence_ascendance.network.WeaponActionStatePayload;
import com.telvibex.essence_ascendance.projectile.ProjectileControlMath;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class WeaponActionRuntime {
	/**
	 * observeAim cancels the action once more aim samples than this arrive within one tick; update
	 * resets the count after each processed tick.
	 */
	private static final int MAX_OBSERVED_INPUTS_PER_TICK = 16;
	/**
	 * Caps how many actions accept may start for one player within a single server tick.
	 */
	public static final int MAX_ACTION_STARTS_PER_TICK = 16;

	private WeaponActionRuntime() {}

	public enum Mode { STAB, SWIPE }
	/**
	 * STAB starts in OUTWARD and SWIPE in EXTEND then SWEEP; both then go RETRACT and RECOVERY.
	 * RECOVERY and CANCELLED only turn IDLE in update once the gate's readyAt is reached.
	 */
	public enum Phase { OUTWARD, EXTEND, SWEEP, RETRACT, RECOVERY, CANCELLED, IDLE }

	/**
	 * Immutable view of the current action, built by snapshot for the state payload.
	 */
	public record Snapshot(long actionId, Mode mode, Phase phase, long acceptedAt, long readyAt,
			long sampledAt, int selectedSlot, EquipmentTier tier, double range,
			WeaponActionGeometry.Pose previous, WeaponActionGeometry.Pose current,
			List<WeaponActionGeometry.Knot> knots, boolean physicalContact, int contactedEntity) {
		public Snapshot {
			knots = List.copyOf(knots);
		}

		/**
		 * Fraction of the cooldown elapsed, clamped to 0..1, with the span floored at 1 tick to
		 * avoid dividing by zero; acceptedAt 100, readyAt 120, now 110 gives 0.5.
		 */
		public float readiness(double now) {
			return (float) Math.clamp((now - acceptedAt) / Math.max(1, readyAt - acceptedAt),
					0.0D, 1.0D);
		}
	}

	/**
	 * Entries are created on first input and never removed, except by clear; disconnected only
	 * resets their fields.
	 */
	private static final Map<UUID, Gate> GATES = new HashMap<>();
	private static long nextIdentity;

	/**
	 * Per-player gate; busy is set while accept, update or cancel run so that nested calls back
	 * into this class return early.
	 */
	private static final class Gate {
		long readyAt;
		/**
		 * Starts at -1 so that a first sequence number of 0 is accepted.
		 */
		long lastInputSequence = -1L;
		long lastAcceptedInputSentAt = Long.MIN_VALUE;
		long actionStartTick = Long.MIN_VALUE;
		int actionStarts;
		boolean busy;
		Action action;
	}

	/**
	 * One swing. The final fields record the context at acceptance, and valid compares them to the
	 * player every tick and on every contact.
	 */
	private static final class Action {
		final long id;
		final long acceptedAt;
		final Mode mode;
		final HumanoidArm mainArm;
		final double playerScale;
		final ItemStack stack;
		final int slot;
		final EquipmentTier tier;
		final boolean fractured;
		final ResourceKey<Level> dimension;
		final double range;
		final String variant;
		final WeaponActionDamage.Offense offense;
		final GlaiveTuning.ActionPhases timing;
		/**
		 * UUIDs of entities already hit, so each entity takes damage at most once per action.
		 */
		final Set<UUID> attempted = new HashSet<>();
		long lastTick;
		/**
		 * Game time, possibly fractional, at which the forward motion ends; a stab contact moves
		 * it earlier, and retraction progress is measured from it.
		 */
		double outwardEnd;
		double retractDistance;
		double retractSweep;
		boolean primarySpent;
		boolean wearSpent;
		boolean finalized;
		boolean contact;
		int observedInputs;
		int contactedEntity = -1;
		Phase phase = Phase.OUTWARD;
		Pose previous;
		Pose current;
		/**
		 * Swipe-only uncollided target pose, which later samples build on even when collisions
		 * stopped the blade short.
		 */
		Pose desired;
		List<Knot> knots;
		/**
		 * Aim samples collected by observeAim since the last tick; update consumes and clears
		 * them.
		 */
		final List<Pose> observed = new ArrayList<>();

		/**
		 * Computes the scheduled outward end as now plus extension and outward ticks. The starting
		 * pose sits at the rest tip distance, swept by angle 0 for a stab or by swipeAngle(0) for
		 * a swipe.
		 */
		Action(ServerPlayer player, long now, double range, WeaponActionDamage.Offense offense, Mode mode) {
			id = ++nextIdentity;
			acceptedAt = now;
			lastTick = now;
			stack = player.getMainHandItem();
			slot = selectedSlot(player);
			tier = EquipmentTierData.tier(stack);
			dimension = player.level().dimension();
			fractured = FracturedEquipmentData.isFractured(stack);
			this.range = range;
			this.offense = offense;
			variant = variant(player, stack);
			this.mode = mode;
			mainArm = player.getMainArm();
			playerScale = player.getScale();
			timing = mode == Mode.STAB ? GlaiveTuning.STAB : GlaiveTuning.SWIPE;
			outwardEnd = now + timing.extensionTicks() + timing.outwardTicks();
			phase = mode == Mode.STAB ? Phase.OUTWARD : Phase.EXTEND;
			current = GlaiveGrip.sweep(pose(player, null, WeaponActionGeometry.REST_TIP, range),
					mode == Mode.STAB ? 0.0D : GlaiveTuning.swipeAngle(0.0D), mainArm, playerScale);
			desired = current;
			previous = current;
			knots = List.of(new Knot(0.0D, current));
		}
	}

	public static long now(ServerPlayer player) {
		// Overworld game time is the clock for actions in every dimension; input's age check
		// instead uses the player's own level time.
		return player.level().getServer().overworld().getGameTime();
	}

	public static Snapshot snapshot(ServerPlayer player) {
		// Returns null when the player has no gate or no action yet.
		Gate gate = GATES.get(player.getUUID());
		if (gate == null || gate.action == null) {
			return null;
		}
		Action a = gate.action;
		return new Snapshot(a.id, a.mode, a.phase, a.acceptedAt, gate.readyAt, a.lastTick,
				a.slot, a.tier, a.range, a.previous, a.current, a.knots, a.contact, a.contactedEntity);
	}

	private static Pose pose(ServerPlayer player, Pose previous, double distance, double range) {
		return WeaponActionAim.pose(player, previous, distance, range);
	}

	private static String variant(ServerPlayer player, ItemStack stack) {
		// Yields the id of the active personalized definition that carries the
		// maximum_attack_range perk, or an empty string, so valid can tell when that
		// personalization changes mid-action.
		return PersonalizedEquipmentService.active(player, stack)
				.filter(p -> p.perks().containsKey("maximum_attack_range"))
				.map(PersonalizedEquipmentDefinition::id).orElse("");
	}

	/**
	 * The sequence is recorded before the other checks, so a rejected sequence number can't be
	 * retried. The send time must lie between 2 ticks ahead and 10 behind: at game time 500,
	 * sentAt 492 gives age 8 and passes, while 489 gives 11 and fails. Inputs sent earlier than
	 * the last accepted one, or under a stale policy revision, are also dropped.
	 */
	public static boolean input(ServerPlayer player, boolean stab, long sequence, long sentAt, long policyRevision) {
		if (!player.isAlive() || player.isRemoved() || player.isSpectator()) {
			return false;
		}
		Gate gate = GATES.computeIfAbsent(player.getUUID(), ignored -> new Gate());
		if (sequence <= gate.lastInputSequence) {
			return false;
		}
		gate.lastInputSequence = sequence;
		long age = player.level().getGameTime() - sentAt;
		if (age < -2L || age > 10L || sentAt < gate.lastAcceptedInputSentAt
				|| TwoHandedEquipmentService.decision(player).revision() != policyRevision) {
			return false;
		}
		boolean accepted = attempt(player, stab);
		if (accepted) {
			gate.lastAcceptedInputSentAt = sentAt;
		}
		return accepted;
	}

	public static boolean requiresActionRuntime(ItemStack stack) {
		// True only for a non-empty profile item whose registered profile declares ACTION melee;
		// an unregistered profile yields false.
		return !stack.isEmpty()
				&& stack.getItem() instanceof EquipmentProfileItem item
				&& EquipmentProfileRegistry.get(item.equipmentProfileId())
						.map(profile -> profile.weaponCapabilities().melee()
								== EquipmentWeaponCapabilities.MeleeExecution.ACTION)
						.orElse(false);
	}

	public static boolean allowsNativeAttack(ItemStack stack) {
		return !requiresActionRuntime(stack);
	}

	/**
	 * A PENDING two-handed decision also claims world input, even before the weapon counts as an
	 * action weapon.
	 */
	public static boolean consumesWorldInput(ServerPlayer player) {
		TwoHandedEquipmentService.Decision d = TwoHandedEquipmentService.decision(player);
		return d.actionWeapon() || d.status() == TwoHandedEquipmentService.Status.PENDING;
	}

	/**
	 * The finally block guarantees exitCombat pairs with enterCombat even if accept throws.
	 */
	public static boolean attempt(ServerPlayer player, boolean stab) {
		TwoHandedEquipmentService.enterCombat();
		try {
			return accept(player, stab);
		} finally {
			TwoHandedEquipmentService.exitCombat();
		}
	}

	/**
	 * Starts a new action, replacing any running one. Liveness, aim, weapon and attack-policy
	 * checks come first, then the busy guard and the per-tick start limit.
	 */
	private static boolean accept(ServerPlayer player, boolean stab) {
		TwoHandedEquipmentService.Decision d = TwoHandedEquipmentService.decision(player);
		if (!player.isAlive() || player.isRemoved() || player.isSpectator() || !validAim(player)
				|| !d.actionWeapon() || !TwoHandedEquipmentService.validateAttack(player)) {
			return false;
		}
		Gate gate = GATES.computeIfAbsent(player.getUUID(), ignored -> new Gate());
		if (gate.busy || player.isUsingItem() || player.isAutoSpinAttack() || !d.mayAttack()) {
			return false;
		}
		gate.busy = true;
		try {
			long now = now(player);
			// The start counter resets whenever the tick changes, so the cap applies per tick.
			if (gate.actionStartTick != now) {
				gate.actionStartTick = now;
				gate.actionStarts = 0;
			}
			if (gate.actionStarts >= MAX_ACTION_STARTS_PER_TICK) {
				return false;
			}
			Action previous = gate.action;
			// A still-running action is cancelled and finalized first, so it can still report an
			// air swing before being replaced.
			if (previous != null && previous.phase != Phase.IDLE && previous.phase != Phase.CANCELLED) {
				previous.phase = Phase.CANCELLED;
				finalizeOutcome(player, previous);
			}
			WeaponActionDamage.Offense offense = WeaponActionDamage.snapshot(player);
			double range = GlaiveTuning.maximumRange(player, player.getMainHandItem());
			Action action = new Action(player, now, range, offense, stab ? Mode.STAB : Mode.SWIPE);
			gate.action = action;
			gate.actionStarts++;
			// The cooldown ends after all four phase lengths, with recovery depending on attack
			// speed; with 2, 3, 4 and 5 ticks at now 100, readyAt is 114.
			gate.readyAt = now + action.timing.extensionTicks() + action.timing.outwardTicks()
						+ action.timing.retractionTicks() + action.timing.recoveryTicks(offense.speed());
			player.resetOnlyAttackStrengthTicker();
			WeaponActionStatePayload.sync(player);
			return true;
		} finally {
			gate.busy = false;
		}
	}

	public static void tick(ServerPlayer player) {
		TwoHandedEquipmentService.enterCombat();
		try {
			update(player);
		} finally {
			TwoHandedEquipmentService.exitCombat();
		}
	}

	/**
	 * Skips when busy, idle, or already processed for this tick. An invalid action is cancelled
	 * first, so no motion branch runs for it. Each tick's knots restart from the pose left by the
	 * previous tick.
	 */
	private static void update(ServerPlayer player) {
		Gate gate = GATES.get(player.getUUID());
		if (gate == null || gate.action == null || gate.busy) {
			return;
		}
		Action a = gate.action;
		if (a.phase == Phase.IDLE) {
			return;
		}
		long now = now(player);
		if (now <= a.lastTick) {
			return;
		}
		gate.busy = true;
		try {
			if (a.phase != Phase.CANCELLED && a.phase != Phase.IDLE && !valid(player, a)) {
				cancel(player);
			}
			a.previous = a.current;
			a.knots = List.of(new Knot(0.0D, a.current));
			if (a.phase == Phase.EXTEND || a.phase == Phase.SWEEP) {
				updateSwipe(player, a, now);
			} else if (a.phase == Phase.OUTWARD) {
				// Stab progress is the share of the outward ticks elapsed since acceptance.
				double progress = Math.clamp((double) (now - a.acceptedAt) / a.timing.outwardTicks(), 0, 1);
				Pose next = pose(player, a.observed.isEmpty() ? a.current : a.observed.getLast(),
						GlaiveTuning.stabTipDistance(a.range, now - a.acceptedAt), a.range);
				// A pivot jump over 16 blocks within one tick cancels instead of tracing.
				if (a.current.pivot().distanceTo(next.pivot()) > 16.0D) {
					cancel(player);
				} else {
					remember(a, next);
					List<Knot> solved = new ArrayList<>();
					solved.add(new Knot(0.0D, a.current));
					double initialDistance = a.current.tipDistance();
					int count = a.observed.size();
					WeaponActionCollision.Scene scene = WeaponActionCollision.world(player);
					for (int i = 0; i < count; i++) {
						// The tip distance is spread evenly across the samples: from 1 to 3 over 2
						// samples gives 2 then 3, so the last sample reaches the target distance.
						Pose observed = a.observed.get(i).withDistance(initialDistance
								+ (next.tipDistance() - initialDistance) * (i + 1.0D) / count);
						// Ranges above 10 use the fast stab collision; shorter ones trace the full
						// collision scene.
						WeaponActionCollision.Trace trace = a.range > 10.0D
								? WeaponActionFastCollision.stab(a.current, observed, player)
								: WeaponActionCollision.trace(a.current, observed, scene);
						// The first trace knot repeats the start pose, so it is skipped; the rest
						// are mapped into the tick as (i + fraction) / count.
						for (Knot knot : trace.knots().subList(1, trace.knots().size())) {
							solved.add(new Knot((i + knot.fraction()) / count, knot.pose()));
						}
						a.current = trace.contact() == null ? observed : trace.contact().pose();
						if (trace.contact() != null) {
							a.contact = true;
							Entity entity = trace.contact().obstacle().entity();
							a.contactedEntity = entity == null ? -1 : entity.getId();
							if (entity != null) {
								contact(player, a, entity);
							}
							// Contact time within this tick: at now 50, sample 1 of 2 hit at
							// fraction 0.5 gives 49.75.
							a.outwardEnd = now - 1.0D + (i + trace.contact().fraction()) / count;
							break;
						}
					}
					a.observed.clear();
					a.knots = List.copyOf(solved);
					// The thrust ends early on contact, or once the outward time has run out.
					if (a.contact || progress >= 1.0D) {
						endOutward(player, a);
					}
				}
			} else if (a.phase == Phase.RETRACT) {
				// Progress is measured from outwardEnd, and the tip distance moves from where the
				// thrust stopped back to REST_TIP while the sweep stays fixed.
				double progress = Math.clamp((now - a.outwardEnd) / a.timing.retractionTicks(), 0, 1);
				a.current = pose(player, a.current, a.retractDistance
						+ (WeaponActionGeometry.REST_TIP - a.retractDistance) * progress, a.range)
						.withSweep(a.retractSweep);
				Pose rest = GlaiveGrip.rest(player, 1.0F, GlaiveGrip.frame(player.getEyePosition(),
						player.getYRot(), player.getXRot()));
				// The rest pose's yaw and roll pass through unwrapYaw against the current values
				// before blending toward it by the same progress.
				rest = new Pose(rest.pivot(), WeaponActionGeometry.unwrapYaw(a.current.yaw(), rest.yaw()),
						rest.pitch(), a.current.tipDistance(), 0.0D,
						WeaponActionGeometry.unwrapYaw(a.current.roll(), rest.roll()));
				a.current = WeaponActionGeometry.interpolate(a.current, rest, progress);
				a.knots = List.of(new Knot(0.0D, a.previous), new Knot(1.0D, a.current));
				if (progress >= 1.0D) {
					a.phase = Phase.RECOVERY;
				}
			}
			// Only RECOVERY, or a CANCELLED action, becomes IDLE, and only once readyAt passes, so
			// a cancelled swing still waits out its cooldown.
			if (now >= gate.readyAt && a.phase != Phase.OUTWARD && a.phase != Phase.EXTEND
					&& a.phase != Phase.SWEEP && a.phase != Phase.RETRACT) {
				a.phase = Phase.IDLE;
			}
			a.observedInputs = 0;
			a.lastTick = now;
			WeaponActionStatePayload.sync(player);
		} finally {
			gate.busy = false;
		}
	}

	private static Pose swipePose(Pose aim, Action a, double elapsed) {
		return GlaiveGrip.sweep(aim.withDistance(GlaiveTuning.swipeTipDistance(a.range, elapsed)),
				GlaiveTuning.swipeAngle(elapsed), a.mainArm, a.playerScale);
	}

	private static void updateSwipe(ServerPlayer player, Action a, long now) {
		// Aims at full range and cancels on a pivot jump over 16 blocks.
		Pose next = pose(player, a.observed.isEmpty() ? a.desired : a.observed.getLast(), a.range, a.range);
		if (a.desired.pivot().distanceTo(next.pivot()) > 16.0D) {
			cancel(player);
			return;
		}
		remember(a, next);
		List<Knot> solved = new ArrayList<>();
		solved.add(new Knot(0.0D, a.previous));
		WeaponActionCollision.Scene scene = WeaponActionCollision.world(player, true);
		// The tick's span is split into one equal slice per sample, each capped at the end of
		// extension plus outward time.
		double duration = now - a.lastTick;
		double elapsed = a.lastTick - a.acceptedAt;
		int count = a.observed.size();
		for (int i = 0; i < count && a.phase != Phase.CANCELLED; i++) {
			double start = elapsed + duration * i / count;
			double end = Math.min(elapsed + duration * (i + 1.0D) / count,
					a.timing.extensionTicks() + a.timing.outwardTicks());
			// A slice that starts after the cap ends the loop.
			if (end < start) {
				break;
			}
			Pose aim = a.observed.get(i), from = a.desired, to = swipePose(aim, a, end);
			// A slice crossing the end of extension is split there so only the later part deals
			// damage: elapsed 1, duration 1, 2 slices and extension 1.25 split the slice from 1 to
			// 1.5 at fraction 0.5.
			if (start < a.timing.extensionTicks() && end > a.timing.extensionTicks()) {
				double fraction = (a.timing.extensionTicks() - start) / (end - start);
				Pose boundary = swipePose(WeaponActionGeometry.interpolate(from, to, fraction), a, a.timing.extensionTicks());
				if (!swipeSegment(player, a, from, boundary, start, a.timing.extensionTicks(),
						elapsed, duration, scene, solved, false)) {
					break;
				}
				from = boundary;
				start = a.timing.extensionTicks();
			}
			if (!swipeSegment(player, a, from, to, start, end, elapsed, duration, scene, solved,
					start >= a.timing.extensionTicks())) {
				break;
			}
			a.desired = to;
		}
		a.observed.clear();
		a.knots = List.copyOf(solved);
		if (a.phase != Phase.CANCELLED) {
			// The phase is recomputed from elapsed time, and once the outward end is reached the
			// swing moves to RETRACT.
			a.phase = now - a.acceptedAt < a.timing.extensionTicks() ? Phase.EXTEND : Phase.SWEEP;
			if (now >= a.outwardEnd) {
				endOutward(player, a);
			}
		}
	}

	private static boolean swipeSegment(ServerPlayer player, Action a, Pose from, Pose to, double start,
			double end, double elapsed, double duration, WeaponActionCollision.Scene scene,
			List<Knot> knots, boolean damaging) {
		// Called for each contact; it moves the pose to the contact and returns false to stop the
		// sweep once the action was cancelled.
		Predicate<WeaponActionCollision.Contact> visitor = contact -> {
			a.current = contact.pose();
			a.contact = true;
			Entity entity = contact.obstacle().entity();
			a.contactedEntity = entity == null ? -1 : entity.getId();
			if (damaging && entity != null) {
				contact(player, a, entity);
			}
			return a.phase != Phase.CANCELLED;
		};
		WeaponActionCollision.Sweep result = a.range > 10.0D
				? WeaponActionFastCollision.swipe(from, to, player, visitor)
				: WeaponActionCollision.swipe(from, to, scene, visitor);
		for (Knot knot : result.knots()) {
			// Knot fractions are remapped from the slice into the tick: elapsed 10, duration 1,
			// slice 10.5 to 11 and fraction 0.5 give 0.75.
			knots.add(new Knot((start - elapsed + (end - start) * knot.fraction()) / duration, knot.pose()));
		}
		// Only a sweep that ran to completion advances the pose to its last knot; otherwise the
		// visitor has already set it.
		if (result.completed() && !result.knots().isEmpty()) {
			a.current = result.knots().getLast().pose();
		}
		return result.completed();
	}

	/**
	 * The held stack is compared by reference, so any replacement stack counts as a change.
	 */
	private static boolean valid(ServerPlayer player, Action a) {
		TwoHandedEquipmentService.Decision d = TwoHandedEquipmentService.decision(player);
		return player.isAlive() && !player.isRemoved() && !player.isSpectator() && validAim(player)
				&& player.level().dimension() == a.dimension && player.getMainArm() == a.mainArm
				&& player.getScale() == a.playerScale && player.getMainHandItem() == a.stack
				&& selectedSlot(player) == a.slot && d.actionWeapon() && d.mayAttack()
				&& FracturedEquipmentData.isFractured(a.stack) == a.fractured
				&& EquipmentTierData.tier(a.stack) == a.tier
				&& variant(player, a.stack).equals(a.variant);
	}

	private static boolean validAim(ServerPlayer player) {
		return Float.isFinite(player.getYRot()) && Float.isFinite(player.getXRot())
				&& ProjectileControlMath.finite(player.getEyePosition());
	}

	/**
	 * Validity is checked before and after the hit, since applying damage can change the player's
	 * state. The first accepted hit with a loss marks the primary hit as spent and applies wear
	 * once per action.
	 */
	private static void contact(ServerPlayer player, Action a, Entity entity) {
		if (!valid(player, a)) {
			cancel(player);
			return;
		}
		if (!a.attempted.add(entity.getUUID())) {
			return;
		}
		EquipmentDamageService.DamageResult result = WeaponActionDamage.hit(player, entity, a.offense,
				a.timing.damageScalar(), !a.primarySpent, a.current.forward());
		if (result.accepted() && result.loss() > 0.0D) {
			a.primarySpent = true;
			if (!a.wearSpent) {
				a.wearSpent = true;
				WeaponActionDamage.wear(player, a.stack, a.slot);
			}
		}
		if (!valid(player, a)) {
			cancel(player);
		}
	}

	/**
	 * Records the tip distance and sweep that retraction starts from.
	 */
	private static void endOutward(ServerPlayer player, Action a) {
		if (a.phase == Phase.CANCELLED) {
			return;
		}
		finalizeOutcome(player, a);
		a.retractDistance = a.current.tipDistance();
		a.retractSweep = a.current.sweepDegrees();
		a.phase = Phase.RETRACT;
	}

	/**
	 * Runs only once per action. It triggers the air-swing effect only when no primary hit landed
	 * and the offense's skill identity still matches the player's current one.
	 */
	private static void finalizeOutcome(ServerPlayer player, Action a) {
		if (a.finalized) {
			return;
		}
		a.finalized = true;
		if (!a.primarySpent && a.offense.skills().runtimeIdentity()
				== SkillEffectRuntime.attackRuntimeIdentity(player)) {
			SkillEffectRuntime.onAirSwing(player);
		}
	}

	public static void cancel(ServerPlayer player) {
		Gate gate = GATES.get(player.getUUID());
		if (gate == null || gate.action == null || gate.action.phase == Phase.IDLE
				|| gate.action.phase == Phase.CANCELLED) {
			return;
		}
		// Tracks whether this call set busy itself, so a cancel nested inside update or accept
		// leaves the outer caller's flag untouched.
		boolean ownBusy = !gate.busy;
		if (ownBusy) {
			gate.busy = true;
		}
		try {
			gate.action.phase = Phase.CANCELLED;
			finalizeOutcome(player, gate.action);
			WeaponActionStatePayload.sync(player);
		} finally {
			if (ownBusy) {
				gate.busy = false;
			}
		}
	}

	public static void equipmentChanged(ServerPlayer player) {
		Gate gate = GATES.get(player.getUUID());
		// Cancels when the main-hand stack reference or the selected slot differs from what the
		// action started with.
		if (gate != null && gate.action != null && (player.getMainHandItem() != gate.action.stack
				|| selectedSlot(player) != gate.action.slot)) {
			cancel(player);
		}
	}

	/**
	 * Only collects samples during OUTWARD, EXTEND or SWEEP. A sample builds on the last one, or
	 * else on the current pose for a stab or the desired pose for a swipe. Identical poses are not
	 * stored, and invalid aim, too many samples or a 16-block pivot jump cancel the action.
	 */
	public static void observeAim(ServerPlayer player) {
		Gate gate = GATES.get(player.getUUID());
		if (gate == null || gate.action == null
				|| gate.action.phase != Phase.OUTWARD && gate.action.phase != Phase.EXTEND && gate.action.phase != Phase.SWEEP) {
			return;
		}
		Action a = gate.action;
		if (!validAim(player)) {
			cancel(player);
			return;
		}
		if (++a.observedInputs > MAX_OBSERVED_INPUTS_PER_TICK) {
			cancel(player);
			return;
		}
		Pose previous = a.observed.isEmpty() ? a.mode == Mode.STAB ? a.current : a.desired : a.observed.getLast();
		Pose current = pose(player, previous, a.current.tipDistance(), a.range);
		if (!current.equals(previous)) {
			if (previous.pivot().distanceTo(current.pivot()) > 16.0D) {
				cancel(player);
				return;
			}
			remember(a, current);
		}
	}

	// Long-range actions keep at most four aim samples per tick; the last one is overwritten.
	private static void remember(Action action, Pose pose) {
		if (action.range > 10.0D && action.observed.size() >= 4) {
			action.observed.set(3, pose);
		} else {
			action.observed.add(pose);
		}
	}

	/**
	 * Cancels first so the outcome is finalized, then clears the action and input bookkeeping. The
	 * gate entry and its readyAt stay in place.
	 */
	public static void disconnected(ServerPlayer player) {
		cancel(player);
		Gate gate = GATES.get(player.getUUID());
		if (gate != null) {
			gate.action = null;
			gate.lastInputSequence = -1L;
			gate.lastAcceptedInputSentAt = Long.MIN_VALUE;
			gate.actionStartTick = Long.MIN_VALUE;
			gate.actionStarts = 0;
		}
		WeaponActionStatePayload.forget(player);
	}

	/**
	 * Also restarts action ids from 1.
	 */
	public static void clear() {
		GATES.clear();
		nextIdentity = 0L;
	}

	private static int selectedSlot(ServerPlayer player) {
		return player.getInventory().getSelectedSlot();
	}

	/**
	 * A main-hand use on the server also tries a stab. The result depends only on the stack: FAIL
	 * for action weapons, PASS otherwise.
	 */
	public static InteractionResult tryUse(Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer server) {
			attempt(server, true);
		}
		return tryUse(stack);
	}

	public static InteractionResult tryUse(ItemStack stack) {
		return requiresActionRuntime(stack) ? InteractionResult.FAIL : InteractionResult.PASS;
	}
}
