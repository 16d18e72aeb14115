package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.gameplay.CombatOutcomes;
import com.telvibex.essence_ascendance.skill.effect.MeleeOffenseSnapshot;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Damage the equipment and skills deal on the calling thread: secondary skill damage (harmful
 * effect ticks) runs inside a scope, so observers can tell it from a direct hit.
 */
public final class EquipmentDamageService {
	private static final ThreadLocal<Integer> SECONDARY = ThreadLocal.withInitial(() -> 0);
	/** The game tick of each player's last main-hand swing the server itself accounted for (an attack or an interaction). */
	private static final Map<ServerPlayer, Long> HANDLED_SWING = Collections.synchronizedMap(new WeakHashMap<>());

	private EquipmentDamageService() {
	}

	/** Runs the action as secondary skill damage; scopes nest. */
	public static void withSecondarySkillDamage(Runnable action) {
		SECONDARY.set(SECONDARY.get() + 1);
		try {
			action.run();
		} finally {
			SECONDARY.set(SECONDARY.get() - 1);
		}
	}

	public static boolean isSecondarySkillDamage() {
		return SECONDARY.get() > 0;
	}

	/** No equipment in the build reflects damage, so no reflection is ever in progress. */
	public static boolean isReflectionInProgress() {
		return false;
	}

	/**
	 * Wraps the native application of damage to health: the combat frame takes its pre-damage
	 * snapshot just before, and the health actually lost is measured after.
	 */
	public static void observeSkillHealthDamage(LivingEntity target, DamageSource source, Runnable original) {
		CombatOutcomes.beforeHealthWrite(target, source);
		float before = target.getHealth();
		original.run();
		CombatOutcomes.measured(target, source, before - target.getHealth());
	}

	/** Whether a hit was accepted and the health (with absorption) the target lost to it. */
	public record DamageResult(boolean accepted, double loss) {
	}

	/** A player's skill damage never harms the player, a dead target or an ally. */
	public static boolean canSkillHarm(ServerPlayer player, LivingEntity target) {
		return target != player && target.isAlive() && !player.isAlliedTo(target);
	}

	/**
	 * Runs the damage of a weapon action's contact and measures the loss it caused. The skill
	 * snapshot, primary eligibility and scalar weigh the contact's melee skill procs; no melee
	 * proc is in the build, so the contact is the native hit alone.
	 */
	public static DamageResult runActionMeleeContact(ServerPlayer player, LivingEntity target, DamageSource source,
			MeleeOffenseSnapshot skills, boolean primaryEligible, double scalar, BooleanSupplier hurt) {
		double before = target.getHealth() + target.getAbsorptionAmount();
		boolean accepted = hurt.getAsBoolean();
		return new DamageResult(accepted, Math.max(0.0D, before - target.getHealth() - target.getAbsorptionAmount()));
	}

	/** Skill input is read per tick; no skill in the build holds input across ticks. */
	public static void tickSkillInput(ServerPlayer player) {
	}

	/** A main-hand swing the server made for an interaction: the swing packet of this tick is no air swing. */
	public static void rememberMainSwing(ServerPlayer player) {
		HANDLED_SWING.put(player, player.level().getGameTime());
	}

	/** The client's swing: a main-hand swing in a tick with no attack and no interaction swing hit nothing. */
	public static void onServerSkillSwing(ServerPlayer player, InteractionHand hand) {
		Long handled = HANDLED_SWING.get(player);
		if (hand == InteractionHand.MAIN_HAND && (handled == null || handled != player.level().getGameTime())) {
			SkillEffectRuntime.onAirSwing(player);
		}
	}

	/** A player's native primary attack; its swing is accounted for. No primary skill is in the build, so it runs alone. */
	public static void runPrimarySkillAttack(ServerPlayer player, Entity target, Runnable original) {
		rememberMainSwing(player);
		original.run();
	}

	/** The primary attack's damage call; no primary skill proc is in the build, so its result is the native one. */
	public static boolean observePrimarySkillHit(Entity target, DamageSource source, BooleanSupplier original) {
		return original.getAsBoolean();
	}

	/** A native sweep hit of the player's attack; no sweep skill is in the build, so its result is the native one. */
	public static boolean observeNativeSkillSweep(ServerPlayer player, LivingEntity target, DamageSource source,
			BooleanSupplier original) {
		return original.getAsBoolean();
	}

	/** One native damage pass on the entity; no skill in the build acts inside it, so the frame is the pass alone. */
	public static boolean withSkillDamageFrame(LivingEntity target, DamageSource source, BooleanSupplier original) {
		return original.getAsBoolean();
	}
}
