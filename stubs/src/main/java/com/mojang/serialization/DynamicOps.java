// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.DynamicOps: how values of one format are made and read.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) { return createNumeric(value); }
    default T createShort(short value) { return createNumeric(value); }
    default T createInt(int value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createFloat(float value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }
    default T createBoolean(boolean value) { return createByte((byte) (value ? 1 : 0)); }

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Stream<Pair<T, T>> entries);

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    default DataResult<List<T>> getList(T input) {
        return getStream(input).map(Stream::toList);
    }

    DataResult<MapLike<T>> getMap(T input);

    DataResult<T> mergeToMap(T map, T key, T value);

    DataResult<T> mergeToList(T list, T value);

    /** Converts a value of this format into another format. */
    @SuppressWarnings("unchecked")
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        // Within one format the value is kept as it is (typed arrays and all).
        if (outOps == this) return (U) input;
        // In DataFixerUpper each format implements convertTo itself; this default tries map, then
        // string, then number, then list, takes the first that succeeds, and turns anything
        // unreadable into empty.
        if (input == null || input.equals(empty())) return outOps.empty();
        DataResult<MapLike<T>> map = getMap(input);
        if (map.isSuccess()) {
            return outOps.createMap(map.getOrThrow().entries().map(e -> Pair.of(convertTo(outOps, e.getFirst()), convertTo(outOps, e.getSecond()))));
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) return outOps.createString(string.getOrThrow());
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) return outOps.createNumeric(number.getOrThrow());
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) return outOps.createList(list.getOrThrow().map(v -> convertTo(outOps, v)));
        return outOps.empty();
    }

    default <U> T convertFrom(DynamicOps<U> inOps, U input) {
        return inOps.convertTo(this, input);
    }
}
