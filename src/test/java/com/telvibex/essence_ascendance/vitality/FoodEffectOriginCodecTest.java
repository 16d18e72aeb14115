/*
 * Checks FoodEffectOriginCodec.wrap, which carries each effect's food-origin flag through encoding
 * on top of an inner codec. The inner codec here writes an empty map and always decodes to the
 * shared decoded effect, so any flag seen on it after decoding was set by the wrapper. Effect is a
 * minimal FoodEffectOrigin whose hidden field forms a chain, one effect per depth.
 */
package com.telvibex.essence_ascendance.vitality;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.stream.Stream;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import org.junit.jupiter.api.Test;

class FoodEffectOriginCodecTest {
	static final class Effect implements FoodEffectOrigin {
		boolean origin;
		final Effect hidden;
		Effect(boolean origin, Effect hidden) { this.origin = origin; this.hidden = hidden; }
		public boolean essenceAscendance$foodOrigin() { return origin; }
		public void essenceAscendance$foodOrigin(boolean value) { origin = value; }
		public FoodEffectOrigin essenceAscendance$hiddenOrigin() { return hidden; }
	}

	private final NbtOps ops = NbtOps.INSTANCE;
	private final Effect decoded = new Effect(true, new Effect(false, null));
	private final Codec<Effect> codec = FoodEffectOriginCodec.wrap(Codec.of(
			(value, o) -> DataResult.success(o.createMap(Stream.empty())), (o, input) -> DataResult.success(decoded)));

	@Test
	void flagsTravelPerChainDepthAndOverwriteStaleOnes() {
		// The encoded chain is false outside and true inside, while decoded starts the other way
		// round, so both asserts fail if a stale flag survives decoding.
		Tag tag = codec.encode(new Effect(false, new Effect(true, null)), ops, ops.empty()).getOrThrow();
		codec.decode(ops, tag).getOrThrow();
		assertFalse(decoded.origin);
		assertTrue(decoded.hidden.origin);
	}

	@Test
	void outermostEffectAcceptsTheUnsuffixedKey() {
		// A hand-built map holding only the plain key with no depth suffix must still set the
		// outermost flag.
		Tag tag = ops.createMap(Stream.of(Pair.of(ops.createString("essence_ascendance_food_origin"), ops.createBoolean(true))));
		decoded.origin = false;
		codec.decode(ops, tag).getOrThrow();
		assertTrue(decoded.origin);
	}
}
