/*
 * Turns companion-related game events into CompanionOutcome facts for one registered listener.
 * capture() runs before damage, and committed() compares that snapshot with the state after
 * damage, so a change of owner or eligibility in between blocks a bonded kill. Observation,
 * ownership and removal events keep a per-server CompanionCatEvidence up to date, and player kills
 * read it to report nearby cats. Facts are delivered only on the server thread, time comes from
 * overworld game time, and listener failures are logged, not thrown.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.skill.effect.RecentHostileCombat;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;
import com.telvibex.essence_ascendance.utility.BondedCompanionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.monster.Enemy;

/** Captures companion facts at the damage, ownership and removal points they describe. */
public final class CompanionOutcomes {
	/**
	 * Weak keys let the tracker of a server that is no longer referenced be collected. clear()
	 * removes it directly.
	 */
	private static final Map<MinecraftServer, CompanionCatEvidence> CATS = new WeakHashMap<>();
	private static BiConsumer<MinecraftServer, CompanionOutcome> listener;

	private CompanionOutcomes() { }
	/**
	 * Only one listener may be registered; a second call throws.
	 */
	public static void register(BiConsumer<MinecraftServer, CompanionOutcome> consumer) {
		if (listener != null) throw new IllegalStateException("Companion consumer already registered");
		listener = Objects.requireNonNull(consumer);
	}
	public static UUID ownerId(OwnableEntity companion) {
		return companion.getOwnerReference() == null ? null : companion.getOwnerReference().getUUID();
	}
	public record DamageSnapshot(
			String action, UUID damagedCatOwner, UUID companion, UUID empoweredOwner,
			boolean empowered, boolean hostile) { }

	/**
	 * Before damage, records the owner of a tamed cat target and, when the source entity is
	 * living, its id and its empowered owner's id. It also records whether that owner is eligible,
	 * and counts the hit as hostile when the target is an Enemy that the owner is not allied to.
	 */
	public static DamageSnapshot capture(LivingEntity target, DamageSource source, String action) {
		UUID catOwner = target instanceof Cat cat && cat.isTame() ? ownerId(cat) : null;
		LivingEntity killer = source.getEntity() instanceof LivingEntity living ? living : null;
		ServerPlayer owner = killer == null ? null : BondedCompanionService.empoweredOwner(killer);
		return new DamageSnapshot(action, catOwner,
				killer == null ? null : killer.getUUID(),
				owner == null ? null : owner.getUUID(),
				owner != null && AttunementGameplay.eligible(owner),
				owner != null && target instanceof Enemy && !owner.isAlliedTo(target));
	}

	/** Publishes the outcomes of damage that was actually applied. */
	public static void committed(LivingEntity target, DamageSource source, DamageSnapshot snapshot,
			double loss, boolean died) {
		// Off-server levels and zero, negative, NaN or infinite losses publish nothing.
		if (!(target.level() instanceof ServerLevel level) || loss <= 0.0 || !Double.isFinite(loss)) return;
		if (target instanceof Cat cat) {
			UUID current = cat.isTame() ? ownerId(cat) : null;
			if (current != null) {
				// Damage to a tamed cat is recorded first, so the cat's undamaged check fails for
				// fights that began at or before this tick.
				evidence(level.getServer()).damaged(cat.getUUID(), current, dimension(cat), now(level.getServer()));
			}
			invalidate(level.getServer(), snapshot.damagedCatOwner(), cat.getUUID(), dimension(cat), "accepted_damage");
			// The owner at capture is always invalidated. The current owner is invalidated only
			// when it differs, so each owner gets one fact.
			if (!Objects.equals(current, snapshot.damagedCatOwner())) {
				invalidate(level.getServer(), current, cat.getUUID(), dimension(cat), "accepted_damage");
			}
		}
		// A bonded kill needs a death, an empowered snapshot, and a killer that is the same entity
		// captured before the damage.
		if (!died || !snapshot.empowered() || snapshot.companion() == null
				|| !(source.getEntity() instanceof LivingEntity killer)
				|| !snapshot.companion().equals(killer.getUUID())) return;
		ServerPlayer owner = BondedCompanionService.empoweredOwner(killer);
		// The owner is checked again at commit: it must still be eligible, still be the owner
		// captured earlier, and be in the target's level.
		if (owner == null || !AttunementGameplay.eligible(owner)
				|| !Objects.equals(snapshot.empoweredOwner(), owner.getUUID())
				|| owner.level() != target.level()) return;
		// Both empowered flags are set to true because both the capture check and the commit check
		// passed.
		publish(level.getServer(), new CompanionOutcome.BondedKill(
				new CompanionOutcome.Context(snapshot.action(), owner.getUUID(),
						dimension(target), now(level.getServer())),
				killer.getUUID(), target.getUUID(), snapshot.empoweredOwner(), owner.getUUID(),
				snapshot.hostile(), true, true));
	}

	/**
	 * On each observation, a change of owner invalidates the previous owner and a dead cat
	 * invalidates the current owner. An untamed cat has its evidence closed, and a tamed cat
	 * extends or restarts its streak.
	 */
	public static void observe(LivingEntity entity) {
		if (!(entity instanceof Cat cat) || !(cat.level() instanceof ServerLevel level)) return;
		UUID owner = cat.isTame() ? ownerId(cat) : null;
		CompanionCatEvidence evidence = evidence(level.getServer());
		UUID previous = evidence.owner(cat.getUUID());
		if (!Objects.equals(previous, owner)) {
			invalidate(level.getServer(), previous, cat.getUUID(), dimension(cat), "ownership_lost");
		}
		if (!cat.isAlive()) invalidate(level.getServer(), owner, cat.getUUID(), dimension(cat), "cat_dead");
		if (owner == null) evidence.removed(cat.getUUID());
		else evidence.observe(cat.getUUID(), owner, dimension(cat), now(level.getServer()));
	}

	public static void ownershipChanged(TamableAnimal animal, UUID previous, boolean wasTame) {
		if (!(animal instanceof Cat) || !(animal.level() instanceof ServerLevel level)) return;
		UUID current = animal.isTame() ? ownerId(animal) : null;
		// A cat that was tame and is now untamed or has a new owner invalidates the previous
		// owner. Any change of owner or tame state also closes the evidence, so the streak must
		// restart.
		if (wasTame && (!animal.isTame() || !Objects.equals(previous, current))) {
			invalidate(level.getServer(), previous, animal.getUUID(), dimension(animal), "ownership_lost");
		}
		if (!Objects.equals(previous, current) || wasTame != animal.isTame()) {
			evidence(level.getServer()).removed(animal.getUUID());
		}
	}

	public static void removed(Entity entity, Entity.RemovalReason reason) {
		if (!(entity instanceof Cat cat) || !(entity.level() instanceof ServerLevel level)) return;
		// Only removals that destroy the cat publish an invalidation. Other removals just close
		// the evidence, so the next observation restarts the streak.
		if (reason.shouldDestroy()) {
			invalidate(level.getServer(), cat.isTame() ? ownerId(cat) : null,
					cat.getUUID(), dimension(cat), "cat_removed");
		}
		evidence(level.getServer()).removed(cat.getUUID());
	}

	/** Publishes facts about nearby cats for a hostile kill during the current fight. */
	public static void playerKilled(ServerPlayer player, CombatOutcome.Kill kill) {
		// A negative fight start means no hostile encounter is active, so nothing is published.
		if (!kill.context().hostile() || !AttunementGameplay.eligible(player)) return;
		var skill = SkillEffectRuntime.context(player);
		int timeout = skill.settings().vitality().innerSustenance().combatTimeoutTicks();
		long fightStart = RecentHostileCombat.encounterStartedAt(skill, timeout);
		if (fightStart < 0L) return;
		List<Cat> cats = player.level().getEntitiesOfClass(Cat.class,
				player.getBoundingBox().inflate(8.0), candidate -> true);
		// More than 64 cats within 8 blocks publishes nothing, which keeps within the limit
		// enforced by CatKill.
		if (cats.size() > 64) return;
		List<CompanionOutcome.CatFact> facts = new ArrayList<>();
		CompanionCatEvidence evidence = evidence(player.level().getServer());
		for (Cat cat : cats) {
			UUID owner = cat.isTame() ? ownerId(cat) : null;
			// Each cat's undamaged flag is checked against this player as owner, in the player's
			// dimension, from the fight start.
			facts.add(new CompanionOutcome.CatFact(new OutcomePolicies.CatCandidate(
					cat.getUUID(), owner, dimension(cat), cat.isAlive(), !cat.isRemoved(), cat.isTame(),
					player.distanceToSqr(cat)), evidence.undamaged(cat.getUUID(), player.getUUID(),
							dimension(player), fightStart, now(player.level().getServer()))));
		}
		CombatOutcome.Context c = kill.context();
		publish(player.level().getServer(), new CompanionOutcome.CatKill(
				new CompanionOutcome.Context(c.actionId(), c.actor(), c.dimension(), c.committedTick()),
				c.victim(), facts));
	}
	private static void invalidate(MinecraftServer server, UUID owner, UUID cat, String dimension, String reason) {
		// Facts need an owner, so unowned cats publish nothing.
		if (owner != null) publish(server, new CompanionOutcome.CatInvalidated(
				new CompanionOutcome.Context(AttunementGameplay.action("companion_invalidation"),
						owner, dimension, now(server)), cat, reason));
	}

	private static void publish(MinecraftServer server, CompanionOutcome fact) {
		// Calls made off the server thread, or before a listener is registered, are dropped
		// silently.
		if (listener == null || !server.isSameThread()) return;
		try {
			listener.accept(server, fact);
		} catch (RuntimeException failure) {
			EssenceAscendance.LOGGER.error("Companion outcome delivery failed", failure);
		}
	}

	private static CompanionCatEvidence evidence(MinecraftServer server) {
		return CATS.computeIfAbsent(server, ignored -> new CompanionCatEvidence());
	}

	private static long now(MinecraftServer server) {
		// Every dimension uses overworld game time, so ticks from different levels can be
		// compared.
		return server.overworld().getGameTime();
	}

	private static String dimension(Entity entity) {
		return entity.level().dimension().identifier().toString();
	}
	public static void clear(MinecraftServer server) { CATS.remove(server); }
}
