// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.MapLike: read access to a map in some format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;

public interface MapLike<T> {
    T get(T key);

    T get(String key);

    Stream<Pair<T, T>> entries();
}
