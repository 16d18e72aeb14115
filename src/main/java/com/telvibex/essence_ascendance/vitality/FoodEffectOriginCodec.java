/*
 * Wraps a codec so that a boolean origin flag is saved alongside the native data for each level of
 * a chain of nested values reached through the hidden-origin link. Encoding runs the native codec
 * first, then merges one true-valued key per flagged level, named by the prefix plus that level's
 * depth; unflagged levels write nothing. Decoding runs the native codec and then sets or clears
 * the flag on each level from those keys, so absent keys read as false. Values must implement
 * FoodEffectOrigin, since both directions cast to it.
 */
package com.telvibex.essence_ascendance.vitality;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.Optional;

public final class FoodEffectOriginCodec {
    private static final String PREFIX = "essence_ascendance_food_origin_";

    private FoodEffectOriginCodec() {
    }

    @SuppressWarnings("unchecked")
    public static <A> Codec<A> wrap(Codec<A> nativeCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A value, DynamicOps<T> ops, T prefix) {
                DataResult<T> encoded = nativeCodec.encode(value, ops, prefix);
                FoodEffectOrigin part = (FoodEffectOrigin) value;
                // The walk stops after 256 levels so that a cyclic or overly deep chain still
                // terminates; for example, flags at depths 0 and 2 add the keys ending in 0 and 2.
                for (int depth = 0; part != null && depth < 256; depth++, part = part.essenceAscendance$hiddenOrigin()) {
                    if (part.essenceAscendance$foodOrigin()) {
                        T key = ops.createString(PREFIX + depth);
                        // mergeToMap fails when the native output is not a map, and flatMap
                        // carries that error into the result.
                        encoded = encoded.flatMap(map -> ops.mergeToMap(map, key, ops.createBoolean(true)));
                    }
                }
                return encoded;
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return nativeCodec.decode(ops, input).map(result -> {
                    // If the input is not a map, this stays empty and every level is decoded as
                    // not food-originated.
                    Optional<MapLike<T>> map = ops.getMap(input).result();
                    FoodEffectOrigin part = (FoodEffectOrigin) result.getFirst();
                    for (int depth = 0; part != null && depth < 256; depth++, part = part.essenceAscendance$hiddenOrigin()) {
                        String key = PREFIX + depth;
                        boolean origin = map.map(fields -> fields.get(key))
                                .flatMap(value -> ops.getBooleanValue(value).result())
                                .orElse(false);
                        // The outermost effect also accepts the unsuffixed key.
                        if (depth == 0) origin |= map.map(fields -> fields.get("essence_ascendance_food_origin"))
                                .flatMap(value -> ops.getBooleanValue(value).result())
                                .orElse(false);
                        // Writes false as well as true, so a flag set on the freshly decoded value
                        // before this point is overwritten.
                        part.essenceAscendance$foodOrigin(origin);
                    }
                    return result;
                });
            }
        };
    }
}
