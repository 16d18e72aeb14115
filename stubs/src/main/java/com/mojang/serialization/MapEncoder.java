// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.MapEncoder: encodes a value as map fields.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;

public interface MapEncoder<A> {
    <T> Stream<Pair<T, T>> encodeFields(A input, DynamicOps<T> ops);
}
