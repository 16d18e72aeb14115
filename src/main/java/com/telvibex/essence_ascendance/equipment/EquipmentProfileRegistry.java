/*
 * Keeps profiles in a concurrent id map for lookup and a copy-on-write list for registration
 * order. get runs EquipmentProfiles.init first, so the built-in profiles exist before any id
 * lookup; values does not, and lists only what has been registered so far.
 */
package com.telvibex.essence_ascendance.equipment;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/**
 * Equipment profiles by id, in registration order.
 */
public final class EquipmentProfileRegistry {
	private static final Map<Identifier, EquipmentProfileDefinition> PROFILES = new ConcurrentHashMap<>();
	private static final List<EquipmentProfileDefinition> ORDERED = new java.util.concurrent.CopyOnWriteArrayList<>();

	private EquipmentProfileRegistry() {
	}

	public static EquipmentProfileDefinition register(EquipmentProfileDefinition profile) {
		// A repeated id throws before reaching the list, so the map and the list stay in step.
		if (PROFILES.putIfAbsent(profile.id(), profile) != null) {
			throw new IllegalStateException("Duplicate equipment profile " + profile.id());
		}
		ORDERED.add(profile);
		return profile;
	}

	public static Optional<EquipmentProfileDefinition> get(Identifier id) {
		// Profiles are registered on first use, so lookups from items see them.
		EquipmentProfiles.init();
		return Optional.ofNullable(PROFILES.get(id));
	}

	public static Collection<EquipmentProfileDefinition> values() {
		// Returns an immutable snapshot, so later registrations do not change what a caller
		// already holds.
		return List.copyOf(ORDERED);
	}
}
