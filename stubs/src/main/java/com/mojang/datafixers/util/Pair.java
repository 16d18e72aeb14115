// Stand-in for Mojang's DataFixerUpper com.mojang.datafixers.util.Pair.
package com.mojang.datafixers.util;

/**
 * As a record, it adds first()/second() accessors and a record-style toString that
 * DataFixerUpper's Pair lacks.
 */
public record Pair<F, S>(F first, S second) {
    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
