// Stand-in for Minecraft's net.minecraft.resources.RegistryOps: a DynamicOps that also carries the registries to resolve ids against.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    /**
     * Kept but never read here, so ids are not resolved against registries, unlike Minecraft's
     * RegistryOps, which registry-aware codecs query.
     */
    private final HolderLookup.Provider lookup;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
        this.delegate = delegate;
        this.lookup = lookup;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
        return new RegistryOps<>(delegate, lookup);
    }

    public T createString(String value) { return delegate.createString(value); }
    public T createNumeric(Number value) { return delegate.createNumeric(value); }
    public T createList(List<T> values) { return delegate.createList(values); }
    public T createMap(Map<String, T> values) { return delegate.createMap(values); }
    public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    public DataResult<List<T>> getList(T input) { return delegate.getList(input); }
    public DataResult<Map<String, T>> getMap(T input) { return delegate.getMap(input); }
}
