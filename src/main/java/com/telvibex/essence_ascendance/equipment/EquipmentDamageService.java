package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.gameplay.CombatOutcomes;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Damage the equipment and skills deal on the calling thread: secondary skill damage (harmful
 * effect ticks) runs inside a scope, so observers can tell it from a direct hit.
 */
public final class EquipmentDamageService {
	private static final ThreadLocal<Integer> SECONDARY = ThreadLocal.withInitial(() -> 0);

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
}
