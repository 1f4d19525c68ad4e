// Stand-in for Roughly Enough Items' PluginManager, also REI's client entrypoint: it loads the rei_client plugins at start and reloads them into the entry registry whenever a world is joined.
package me.shedaniel.rei.api.common.plugins;

import java.util.List;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * REI's PluginManager is an interface; this stub class is also the client entrypoint and runs the
 * reload itself whenever a new world is joined.
 */
public final class PluginManager implements ClientModInitializer {
    private static volatile boolean reloading;
    private static List<REIClientPlugin> plugins = List.of();
    private static Object level;

    public static boolean areAnyReloading() { return reloading; }

    @Override
    public void onInitializeClient() {
        // Registered before the plugins exist, so a reload runs ahead of their own tick listeners.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.level != null && client.level != level) reload();
            level = client.level;
        });
        plugins = FabricLoader.getInstance().getEntrypoints("rei_client", REIClientPlugin.class);
    }

    /** Rebuilds the registry: REI's own entry for every registered item, then each plugin's. */
    private static void reload() {
        reloading = true;
        try {
            EntryRegistry registry = EntryRegistry.getInstance();
            registry.removeEntryIf(entry -> true);
            for (Item item : BuiltInRegistries.ITEM) {
                ItemStack stack = new ItemStack(item);
                if (!stack.isEmpty()) registry.addEntry(EntryStacks.of(stack));
            }
            for (REIClientPlugin plugin : plugins) plugin.registerEntries(registry);
        } finally {
            reloading = false;
        }
    }
}
