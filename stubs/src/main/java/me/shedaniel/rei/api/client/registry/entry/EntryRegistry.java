// Stand-in for Roughly Enough Items' EntryRegistry: the one list of entries REI shows, which plugins add to and remove from.
package me.shedaniel.rei.api.client.registry.entry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.plugins.PluginManager;

/**
 * This stub is a final class over a plain list, where REI's EntryRegistry is an interface.
 */
public final class EntryRegistry {
    private static final EntryRegistry INSTANCE = new EntryRegistry();
    private final List<EntryStack<?>> entries = new ArrayList<>();

    private EntryRegistry() {}

    public static EntryRegistry getInstance() { return INSTANCE; }

    /** The registry is rebuilt while the plugins reload. */
    public boolean isReloading() { return PluginManager.areAnyReloading(); }

    public Stream<EntryStack<?>> getEntryStacks() { return entries.stream(); }

    public void addEntry(EntryStack<?> stack) { entries.add(stack); }

    public boolean removeEntryIf(Predicate<EntryStack<?>> predicate) { return entries.removeIf(predicate); }
}
