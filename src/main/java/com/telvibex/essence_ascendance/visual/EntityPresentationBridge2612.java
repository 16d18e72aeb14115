/*
 * Routes reads and writes of an entity's presentation state through one static backend, which
 * install must supply first; otherwise get and set both throw IllegalStateException.
 */
package com.telvibex.essence_ascendance.visual;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

public final class EntityPresentationBridge2612 {
	private static Backend backend;

	private EntityPresentationBridge2612() {
	}

	public static void install(Backend value) {
		// A later install replaces the earlier backend, and null is rejected at once instead of
		// failing on first use.
		backend = Objects.requireNonNull(value);
	}

	public static EntityPresentationState2612 get(Entity entity) {
		if (backend == null) {
			throw new IllegalStateException("Entity presentation sync backend not installed");
		}

		return backend.get(entity);
	}

	public static void set(Entity entity, EntityPresentationState2612 state) {
		if (backend == null) {
			throw new IllegalStateException("Entity presentation sync backend not installed");
		}

		// Only write through when the state actually changes.
		if (!backend.get(entity).equals(state)) {
			backend.set(entity, state);
		}
	}

	/**
	 * The bridge expects get to return a non-null state, because set calls equals on its result.
	 */
	public interface Backend {
		EntityPresentationState2612 get(Entity entity);

		void set(Entity entity, EntityPresentationState2612 state);
	}
}
