// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.Codec: an encoder and decoder pair.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    Codec<String> STRING = of((value, ops) -> DataResult.success(ops.createString(value)), (ops, input) -> ops.getStringValue(input));
    Codec<Integer> INT = of((value, ops) -> DataResult.success(ops.createInt(value)), (ops, input) -> ops.getNumberValue(input).map(Number::intValue));
    Codec<Long> LONG = of((value, ops) -> DataResult.success(ops.createLong(value)), (ops, input) -> ops.getNumberValue(input).map(Number::longValue));
    Codec<Float> FLOAT = of((value, ops) -> DataResult.success(ops.createFloat(value)), (ops, input) -> ops.getNumberValue(input).map(Number::floatValue));
    Codec<Double> DOUBLE = of((value, ops) -> DataResult.success(ops.createDouble(value)), (ops, input) -> ops.getNumberValue(input).map(Number::doubleValue));
    Codec<Boolean> BOOL = of((value, ops) -> DataResult.success(ops.createBoolean(value)), (ops, input) -> ops.getBooleanValue(input));

    /** Builds a codec from a whole-value encoder and decoder (the prefix is merged by the caller's format). */
    static <A> Codec<A> of(BiFunction<A, DynamicOps<Object>, DataResult<Object>> encoder, BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is not used here, so encode always returns only the new value; in
                // DataFixerUpper a primitive codec merges the value it writes into the prefix
                // through mergeToPrimitive.
                return (DataResult<T>) encoder.apply(input, (DynamicOps<Object>) ops);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.apply((DynamicOps<Object>) ops, input).map(value -> Pair.of(value, ops.empty()));
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(B input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<B, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> Pair.of(to.apply(p.getFirst()), p.getSecond()));
            }
        };
    }
}
