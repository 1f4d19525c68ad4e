// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: builds and reads one data format (NBT, JSON) generically.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface DynamicOps<T> {
    T createString(String value);

    T createNumeric(Number value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);

    DataResult<String> getStringValue(T input);

    /** Booleans read as 1 or 0. */
    DataResult<Number> getNumberValue(T input);

    DataResult<List<T>> getList(T input);

    /** Entries in their stored order. */
    DataResult<Map<String, T>> getMap(T input);

    /** Rebuilds a value of this format in another format. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        Optional<Map<String, T>> map = getMap(input).result();
        if (map.isPresent()) {
            Map<String, U> converted = new LinkedHashMap<>();
            map.get().forEach((key, value) -> converted.put(key, convertTo(out, value)));
            return out.createMap(converted);
        }
        Optional<List<T>> list = getList(input).result();
        if (list.isPresent()) return out.createList(list.get().stream().map(value -> convertTo(out, value)).toList());
        Optional<Number> number = getNumberValue(input).result();
        // JSON null, or any other value that is not a map, list, number or string, throws
        // IllegalStateException here; DataFixerUpper's JsonOps gives the target's empty value.
        return number.isPresent() ? out.createNumeric(number.get()) : out.createString(getStringValue(input).getOrThrow());
    }
}
