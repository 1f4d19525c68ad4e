// Stand-in for Minecraft's net.minecraft.core.component.DataComponentPatch: components set on top of an item's defaults.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds only set values, whereas Minecraft's patch can also remove a default component, which this
 * one cannot express.
 */
public final class DataComponentPatch {
    private final Map<DataComponentType<?>, Object> values;

    private DataComponentPatch(Map<DataComponentType<?>, Object> values) { this.values = Collections.unmodifiableMap(values); }

    public static Builder builder() { return new Builder(); }

    /** The patched value, else the base map's value. */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentMap base, DataComponentType<T> type) {
        return values.containsKey(type) ? (T) values.get(type) : base.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Object>> entrySet() { return values.entrySet(); }

    @Override public boolean equals(Object o) { return o instanceof DataComponentPatch p && p.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) { values.put(type, value); return this; }

        public DataComponentPatch build() { return new DataComponentPatch(new LinkedHashMap<>(values)); }
    }
}
