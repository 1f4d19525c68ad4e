// Stand-in for Roughly Enough Items' REIClientPlugin: a client plugin that REI hands its entry registry on every reload.
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;

public interface REIClientPlugin {
    default void registerEntries(EntryRegistry registry) {}
}
