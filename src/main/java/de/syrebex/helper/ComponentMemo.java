/*
 * Memoises a computation per object identity, so equal but distinct keys are computed separately;
 * computations counts cache misses.
 */
package de.syrebex.helper;

import java.util.IdentityHashMap;
import java.util.Optional;
import java.util.function.Function;

/** Stores unknown values without matching the same component twice. */
final class ComponentMemo<K, V> {
    private final IdentityHashMap<K, Optional<V>> entries = new IdentityHashMap<>();
    private final int capacity;
    private int computations;
    ComponentMemo() { this(256); }
    ComponentMemo(int capacity) { this.capacity = capacity; }
    V get(K key, Function<K, V> compute) {
        var cached = entries.get(key);
        // A stored empty Optional means the computation returned null, so null is returned without
        // recomputing.
        if (cached != null) return cached.orElse(null);
        // Reaching capacity empties the whole cache rather than evicting a single entry.
        if (entries.size() >= capacity) entries.clear();
        computations++;
        V value = compute.apply(key);
        entries.put(key, Optional.ofNullable(value));
        return value;
    }
    void clear() { entries.clear(); }
    int computations() { return computations; }
}
