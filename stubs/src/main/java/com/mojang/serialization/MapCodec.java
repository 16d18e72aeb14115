// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.MapCodec: a codec over the fields of a map.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.function.Supplier;
import java.util.stream.Stream;

public abstract class MapCodec<A> implements MapDecoder<A>, MapEncoder<A> {
    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> Stream<Pair<T, T>> encodeFields(A input, DynamicOps<T> ops) {
                return Stream.empty();
            }
        };
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is dropped: the fields always go into a new map, whereas the
                // library's map codec merges them into the prefix map.
                return DataResult.success(ops.createMap(self.encodeFields(input, ops)));
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map)).map(value -> Pair.of(value, ops.empty()));
            }
        };
    }
}
