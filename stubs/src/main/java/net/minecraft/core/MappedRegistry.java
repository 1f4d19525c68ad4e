// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: a registry backed by two maps, with an optional default entry.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Identifier defaultId;

    /** defaultId may be null for a registry without a default entry. */
    public MappedRegistry(Identifier defaultId) { this.defaultId = defaultId; }

    public <V extends T> V register(Identifier id, V value) {
        // Registration is never refused for a frozen registry here, whereas Minecraft's registry
        // throws once it is frozen.
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        byValue.put(value, id);
        return value;
    }

    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
    @Override public Identifier getKey(T value) { return byValue.getOrDefault(value, defaultId); }
    @Override public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    @Override public T getValue(Identifier id) { return byId.getOrDefault(id, defaultId == null ? null : byId.get(defaultId)); }
}
