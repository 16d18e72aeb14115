// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.MapDecoder: decodes a value from the fields of a map.
package com.mojang.serialization;

public interface MapDecoder<A> {
    <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);
}
