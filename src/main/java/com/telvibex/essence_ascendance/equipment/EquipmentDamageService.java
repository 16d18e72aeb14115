package com.telvibex.essence_ascendance.equipment;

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
}
