/*
 * Observes damage on each thread and turns accepted hits into published combat outcomes. damage
 * wraps the real damage call: it builds a Frame snapshotting actor, cause and pre-hit state, and
 * pushes it on a thread-local stack. While that call runs, the hooks measured, death,
 * beforeHealthWrite and frozen update the top frame when target and source match. Once the call is
 * accepted with positive loss, the commit notifies rod, companion, recent-combat and sanctuary
 * services. For eligible actors it then publishes Damage, any deferred Freeze and, if the
 * per-server CombatSequences accepts it, Kill. contact and ContactScope set a thread-local melee
 * contact that Frame and currentCause read.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.equipment.EquipmentDamageService;
import com.telvibex.essence_ascendance.equipment.EquipmentProfileItem;
import com.telvibex.essence_ascendance.equipment.EquipmentTierData;
import com.telvibex.essence_ascendance.projectile.ProjectileRuntime;
import com.telvibex.essence_ascendance.projectile.ProjectileState;
import com.telvibex.essence_ascendance.skill.effect.RecentHostileCombat;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;
import com.telvibex.essence_ascendance.skill.effect.SkillProcDamageService;
import com.telvibex.essence_ascendance.utility.UtilitySanctuaryService;
import com.telvibex.essence_ascendance.utility.UtilitySenseService;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

public final class CombatOutcomes {
	private CombatOutcomes() {}

	/**
	 * Innermost damage call on top; every hook inspects only the top frame, so a nested damage
	 * call never updates an outer frame.
	 */
	private static final ThreadLocal<Deque<Frame>> FRAMES =
			ThreadLocal.withInitial(ArrayDeque::new);
	private static final ThreadLocal<Contact> CONTACT = new ThreadLocal<>();
	// Set while a failed capture falls back to the plain damage call
	private static final ThreadLocal<Boolean> DISABLED =
			ThreadLocal.withInitial(() -> false);
	/**
	 * Keyed weakly by server, so a server that is no longer referenced drops its sequences; clear
	 * removes them explicitly.
	 */
	private static final Map<MinecraftServer, CombatSequences> SEQUENCES =
			new WeakHashMap<>();
	/**
	 * Only one consumer is held; register throws on a second call.
	 */
	private static BiConsumer<MinecraftServer, CombatOutcome> listener;

	private record Contact(ServerPlayer actor, CombatOutcome.Cause cause, double distance) {
	}

	/**
	 * Final fields are fixed when the frame is built. victimY through ledger are refreshed by
	 * beforeHealthWrite, and loss, death and freeze are filled in during the damage call.
	 */
	private static final class Frame {
		final LivingEntity target;
		final DamageSource source;
		final ServerPlayer actor;
		final CombatOutcome.Context context;
		final CombatOutcome.Cause cause;
		final double distance;
		final CompanionOutcomes.DamageSnapshot companion;
		double victimY;
		double actorY;
		double healthFraction;
		final boolean eligible;
		boolean noBoots;
		boolean desperation;
		boolean ledger;
		double loss;
		boolean death;
		CombatOutcome.Freeze freeze;

		Frame(final LivingEntity target, final DamageSource source, final String action) {
			this.target = target;
			this.source = source;
			this.companion = CompanionOutcomes.capture(target, source, action);
			SkillProcDamageService.ProcContext proc = SkillProcDamageService.current();
			// A running skill proc's owner wins as actor; otherwise the source's attacking entity
			// is used when it is a server player, else the actor is null.
			actor = proc != null ? proc.owner()
					: source.getEntity() instanceof ServerPlayer p ? p : null;
			Contact contact = CONTACT.get();
			// A direct hit means the actor is both attacker and direct entity, with no proc,
			// reflection or secondary skill damage in progress.
			boolean direct = actor != null && source.getEntity() == actor
					&& source.getDirectEntity() == actor
					&& proc == null
					&& !EquipmentDamageService.isReflectionInProgress()
					&& !EquipmentDamageService.isSecondarySkillDamage();
			// Origin priority: proc root cause, then open contact, then tracked projectile
			CombatOutcome.Cause origin = proc == null ? null : proc.root().combatCause();
			// A proc root cause recorded for a different player is discarded.
			if (origin != null && !origin.actor().equals(actor.getUUID())) {
				origin = null;
			}
			// An open contact supplies the cause only for direct hits by the very same player
			// object.
			if (origin == null && direct && contact != null && contact.actor == actor) {
				origin = contact.cause;
			}
			// A projectile's stored cause is used only when it is owned by this actor, was not
			// redirected and still has valid ownership.
			if (origin == null && proc == null
					&& source.getDirectEntity() instanceof Projectile projectile) {
				ProjectileState state = ProjectileRuntime.state(projectile);
				if (state != null && actor != null && state.owner.equals(actor.getUUID())
						&& !state.redirected
						&& ProjectileRuntime.validOwnership(projectile, state)) {
					origin = state.combatCause;
				}
			}
			// Without an origin a Cause is built here. Direct hits record the main-hand item in
			// MELEE mode, and anything else gets UNKNOWN. The origin counts as eligible only for
			// an eligible actor hit without a projectile, and outside procs unless the proc kind
			// reports reflectedOutcome. Because direct requires a non-null actor, the main-hand
			// lookup cannot run without one.
			cause = origin != null ? qualified(origin, actor) : new CombatOutcome.Cause(action,
					actor == null ? new UUID(0L, 0L) : actor.getUUID(),
					direct ? weapon(actor.getMainHandItem(), "MELEE")
							: CombatOutcome.Weapon.UNKNOWN,
					AttunementGameplay.eligible(actor)
							&& !(source.getDirectEntity() instanceof Projectile)
							&& (proc == null || proc.kind().reflectedOutcome()));
			// NaN marks an unknown distance, which Damage accepts.
			distance = direct && contact != null && contact.actor == actor ? contact.distance
					: Double.NaN;
			// The context stays null without an actor; the commit path checks frame.actor before
			// it uses the context.
			context = actor == null ? null : context(actor, target, cause);
			// Self-damage and hits across different levels are never eligible.
			eligible = actor != target && cause.eligibleOrigin()
					&& AttunementGameplay.eligible(actor) && actor.level() == target.level();
			// These are entry values; beforeHealthWrite overwrites them just before health
			// changes.
			victimY = target.getY();
			actorY = actor == null ? Double.NaN : actor.getY();
			noBoots = actor != null && actor.getItemBySlot(EquipmentSlot.FEET).isEmpty();
			desperation = actor != null && SkillEffectRuntime.desperationActive(actor);
			healthFraction = actor != null && actor.getMaxHealth() > 0.0F
					? (double) actor.getHealth() / actor.getMaxHealth() : Double.NaN;
			ledger = eligible && UtilitySenseService.ledgerEligible(actor, target);
		}
	}

	public static void register(final BiConsumer<MinecraftServer, CombatOutcome> consumer) {
		if (listener != null) {
			throw new IllegalStateException("Combat consumer already registered");
		}
		listener = Objects.requireNonNull(consumer);
	}

	/**
	 * The profile id is filled only for EquipmentProfileItem. The tier is an enum ordinal, so
	 * Weapon's range check throws if the ordinal exceeds 5.
	 */
	public static CombatOutcome.Weapon weapon(final ItemStack stack, final String mode) {
		String profile = stack.getItem() instanceof EquipmentProfileItem item
				? item.equipmentProfileId().toString() : "";
		return new CombatOutcome.Weapon(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(),
				profile, EquipmentTierData.tier(stack).ordinal(), mode);
	}

	/**
	 * Looks first at the top frame if it belongs to this player, then at this player's open
	 * contact. Returns null otherwise, and always while capture is disabled.
	 */
	public static CombatOutcome.Cause currentCause(final ServerPlayer player) {
		if (DISABLED.get()) {
			return null;
		}
		Frame frame = FRAMES.get().peek();
		if (frame != null && frame.actor == player) {
			return qualified(frame.cause, player);
		}
		Contact contact = CONTACT.get();
		return contact != null && contact.actor == player
				? qualified(contact.cause, player) : null;
	}

	/**
	 * This only downgrades a cause. An eligible cause whose actor is now ineligible becomes a copy
	 * with eligibleOrigin false, and an ineligible cause is returned unchanged.
	 */
	private static CombatOutcome.Cause qualified(final CombatOutcome.Cause cause,
			final ServerPlayer actor) {
		return cause.eligibleOrigin() && !AttunementGameplay.eligible(actor)
				? new CombatOutcome.Cause(cause.actionId(), cause.actor(), cause.weapon(), false)
				: cause;
	}

	/**
	 * The contact is installed only for the duration of original, and the previous contact is
	 * restored afterwards so nested contacts unwind in order.
	 */
	public static <T> T contact(final ServerPlayer actor, final CombatOutcome.Cause cause,
			final double distance, final Supplier<T> original) {
		Contact previous = CONTACT.get();
		CONTACT.set(new Contact(actor, cause, distance));
		try {
			return original.get();
		} finally {
			if (previous == null) {
				CONTACT.remove();
			} else {
				CONTACT.set(previous);
			}
		}
	}

	public static ContactScope openContact(final ServerPlayer actor,
			final CombatOutcome.Cause cause, final double distance) {
		return new ContactScope(new Contact(actor, cause, distance));
	}

	public static final class ContactScope implements AutoCloseable {
		/**
		 * This field initializer runs before the constructor body sets the new contact, so
		 * previous holds the outer one. Scopes on one thread must close in reverse order of
		 * opening, or an outdated contact is restored.
		 */
		private final Contact previous = CONTACT.get();
		private boolean closed;

		private ContactScope(final Contact contact) {
			CONTACT.set(contact);
		}

		@Override
		public void close() {
			if (closed) {
				return;
			}
			closed = true;
			if (previous == null) {
				CONTACT.remove();
			} else {
				CONTACT.set(previous);
			}
		}
	}

	public static boolean damage(final LivingEntity target, final DamageSource source,
			final String action, final BooleanSupplier original) {
		if (DISABLED.get()) {
			return original.getAsBoolean();
		}
		final Frame frame;
		// If building the frame throws, DISABLED makes every hook and nested damage call on this
		// thread bypass observation until original returns.
		try {
			frame = new Frame(target, source, action);
		} catch (RuntimeException failure) {
			EssenceAscendance.LOGGER.error("Combat observation capture failed", failure);
			DISABLED.set(true);
			try {
				return original.getAsBoolean();
			} finally {
				DISABLED.remove();
			}
		}
		Deque<Frame> frames = FRAMES.get();
		// The frame is pushed before original runs so that hooks fired during the hit can find it.
		frames.push(frame);
		try {
			boolean accepted = original.getAsBoolean();
			try {
				// Each commit step needs acceptance and positive measured loss; an accepted hit
				// absorbed down to zero loss publishes nothing.
				if (accepted && frame.loss > 0.0D) {
					RodOutcomes.committedDamage(target, source, frame.loss, frame.death);
				}
				if (accepted && frame.loss > 0.0D) {
					CompanionOutcomes.committed(target, source, frame.companion, frame.loss,
							frame.death);
				}
				if (accepted && frame.loss > 0.0D && frame.actor != null) {
					RecentHostileCombat.acceptedEncounterDamage(frame.actor, target);
					UtilitySanctuaryService.acceptedDamage(frame.actor, target);
					// Eligibility is checked again after the hit as well as at frame entry.
					if (frame.eligible && AttunementGameplay.eligible(frame.actor)) {
						publish(server(frame.actor), new CombatOutcome.Damage(
								frame.context, frame.distance, frame.loss));
						if (frame.freeze != null) {
							publish(server(frame.actor), frame.freeze);
						}
						// CombatSequences decides whether the kill counts and supplies the
						// same-action hostile kill count.
						if (frame.death) {
							CombatSequences.Accepted result = sequences(server(frame.actor))
									.killed(frame.context, now(frame.actor));
							if (result.accepted()) {
								publish(server(frame.actor), new CombatOutcome.Kill(
										frame.context, frame.victimY, frame.actorY,
										frame.noBoots, frame.desperation, frame.healthFraction,
										frame.ledger, result.hostileKills()));
							}
						}
					}
				}
			} catch (RuntimeException failure) {
				// Commit failures are logged and swallowed, so the caller still gets the accepted
				// result.
				EssenceAscendance.LOGGER.error("Combat observation commit failed", failure);
			}
			return accepted;
		} finally {
			// Removing the thread-local once the stack is empty releases the deque.
			frames.pop();
			if (frames.isEmpty()) {
				FRAMES.remove();
			}
		}
	}

	/**
	 * Only the top frame with the identical target and source object accumulates loss. Negative
	 * values add 0, and NaN or infinite values are ignored. Calls with 3.0 then 2.5 leave a loss
	 * of 5.5.
	 */
	public static void measured(final LivingEntity target, final DamageSource source,
			final double loss) {
		if (DISABLED.get()) {
			return;
		}
		Frame frame = FRAMES.get().peek();
		if (frame != null && frame.target == target && frame.source == source && Double.isFinite(loss)) {
			frame.loss += Math.max(0.0D, loss);
		}
	}

	public static void death(final LivingEntity target, final DamageSource source) {
		if (DISABLED.get()) {
			return;
		}
		Frame frame = FRAMES.get().peek();
		if (frame != null && frame.target == target && frame.source == source) {
			frame.death = true;
		}
	}

	/**
	 * Refreshes the pre-hit snapshot. On failure desperation and ledger fall back to false, and
	 * fields set before the failing step keep their new values.
	 */
	public static void beforeHealthWrite(final LivingEntity target, final DamageSource source) {
		if (DISABLED.get()) {
			return;
		}
		Frame frame = FRAMES.get().peek();
		if (frame == null || frame.target != target || frame.source != source || frame.actor == null) {
			return;
		}
		try {
			ServerPlayer actor = frame.actor;
			frame.victimY = target.getY();
			frame.actorY = actor.getY();
			frame.noBoots = actor.getItemBySlot(EquipmentSlot.FEET).isEmpty();
			frame.desperation = SkillEffectRuntime.desperationActive(actor);
			frame.healthFraction = actor.getMaxHealth() > 0.0F
					? (double) actor.getHealth() / actor.getMaxHealth() : Double.NaN;
			frame.ledger = frame.eligible && UtilitySenseService.ledgerEligible(actor, target);
		} catch (RuntimeException failure) {
			frame.desperation = false;
			frame.ledger = false;
			EssenceAscendance.LOGGER.error("Combat pre-damage observation failed", failure);
		}
	}

	public static void frozen(final ServerPlayer player, final LivingEntity target) {
		// A present but ineligible current cause suppresses the freeze, while no cause at all
		// still allows it.
		if (!DISABLED.get() && AttunementGameplay.eligible(player) && target.isAlive()) {
			CombatOutcome.Cause cause = currentCause(player);
			if (cause != null && !cause.eligibleOrigin()) {
				return;
			}
			CombatOutcome.Freeze outcome = new CombatOutcome.Freeze(context(player, target,
					new CombatOutcome.Cause(AttunementGameplay.action("full_freeze"),
							player.getUUID(), CombatOutcome.Weapon.UNKNOWN)));
			// Inside the matching damage frame the freeze is published after its damage
			Frame frame = FRAMES.get().peek();
			// A deferred freeze is dropped if the hit ends up rejected or with zero loss.
			if (frame != null && frame.target == target && frame.actor == player) {
				frame.freeze = outcome;
			} else {
				publish(player.level().getServer(), outcome);
			}
		}
	}

	public static void pacified(final ServerPlayer player, final LivingEntity target,
			final boolean targetedActor, final boolean undamagedEncounter) {
		if (!DISABLED.get() && AttunementGameplay.eligible(player) && target.isAlive()) {
			publish(player.level().getServer(), new CombatOutcome.Pacified(context(player, target,
					new CombatOutcome.Cause(AttunementGameplay.action("pacification"),
							player.getUUID(), CombatOutcome.Weapon.UNKNOWN)),
					targetedActor, undamagedEncounter));
		}
	}

	/**
	 * The victim counts as hostile when it is an Enemy not allied to the player. The commit tick
	 * always comes from overworld game time, whatever the dimension.
	 */
	private static CombatOutcome.Context context(final ServerPlayer player, final LivingEntity target,
			final CombatOutcome.Cause cause) {
		return new CombatOutcome.Context(cause.actionId(), player.getUUID(), target.getUUID(),
				BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()).toString(),
				target instanceof Enemy && !player.isAlliedTo(target),
				target.level().dimension().identifier().toString(), now(player), cause.weapon());
	}

	private static long now(final ServerPlayer player) {
		return player.level().getServer().overworld().getGameTime();
	}

	private static MinecraftServer server(final ServerPlayer player) {
		return player.level().getServer();
	}

	public static CombatSequences sequences(final MinecraftServer server) {
		return SEQUENCES.computeIfAbsent(server, ignored -> new CombatSequences());
	}

	public static void forget(final ServerPlayer player) {
		// This does nothing if the server has no sequences yet.
		CombatSequences sequences = SEQUENCES.get(player.level().getServer());
		if (sequences != null) {
			sequences.forget(player.getUUID());
		}
	}

	public static void clear(final MinecraftServer server) {
		SEQUENCES.remove(server);
		CompanionOutcomes.clear(server);
	}

	private static void publish(final MinecraftServer server, final CombatOutcome outcome) {
		// Companion and movement observers run only on the server thread and only for an eligible
		// online actor, while the listener is called in every case. Each failure is logged
		// separately so later observers still run.
		ServerPlayer player = server.getPlayerList().getPlayer(outcome.context().actor());
		if (server.isSameThread() && AttunementGameplay.eligible(player)) {
			if (outcome instanceof CombatOutcome.Kill kill) {
				try {
					CompanionOutcomes.playerKilled(player, kill);
				} catch (RuntimeException failure) {
					EssenceAscendance.LOGGER.error("Companion kill observation failed", failure);
				}
			}
			try {
				MovementOutcomes.combat(player, outcome);
			} catch (RuntimeException failure) {
				EssenceAscendance.LOGGER.error("Movement combat observation failed", failure);
			}
		}
		if (listener != null) {
			try {
				listener.accept(server, outcome);
			} catch (RuntimeException failure) {
				EssenceAscendance.LOGGER.error("Combat outcome delivery failed", failure);
			}
		}
	}
}
