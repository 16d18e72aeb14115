/*
 * Immutable bundle of an entity's presentation values, which the bridge compares by record
 * equality before writing. Each with method builds a new record with only the named components
 * replaced, so updates chain, e.g. DEFAULT.withFlight(1).withRod(0, 2) changes three fields and
 * keeps the rest.
 */
package com.telvibex.essence_ascendance.visual;

import net.minecraft.world.phys.Vec3;

public record EntityPresentationState2612(
		int flightFlags,
		long boostTick,
		float arrowScale,
		int rodHand,
		int rodTier,
		int attachment,
		Vec3 anchor
) {
	public static final EntityPresentationState2612 DEFAULT =
			new EntityPresentationState2612(0, Long.MIN_VALUE, 1f, 0, 0, 0, Vec3.ZERO);

	public EntityPresentationState2612 withFlight(int value) {
		return new EntityPresentationState2612(value, boostTick, arrowScale, rodHand, rodTier, attachment, anchor);
	}

	public EntityPresentationState2612 withBoost(long value) {
		return new EntityPresentationState2612(flightFlags, value, arrowScale, rodHand, rodTier, attachment, anchor);
	}

	public EntityPresentationState2612 withArrowScale(float value) {
		return new EntityPresentationState2612(flightFlags, boostTick, value, rodHand, rodTier, attachment, anchor);
	}

	public EntityPresentationState2612 withRod(int hand, int tier) {
		return new EntityPresentationState2612(flightFlags, boostTick, arrowScale, hand, tier, attachment, anchor);
	}

	/**
	 * Attachment and anchor are replaced together, so a new attachment never keeps the previous
	 * anchor point.
	 */
	public EntityPresentationState2612 withAttachment(int value, Vec3 point) {
		return new EntityPresentationState2612(flightFlags, boostTick, arrowScale, rodHand, rodTier, value, point);
	}
}
