package de.syrebex.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.plugins.PluginManager;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

/**
 * The rei_client entrypoint. Adds one REI entry per catalog item, in batches on the client
 * thread once a world is loaded, and follows catalogReiEnabled and new catalog revisions at run
 * time. Only entries this plugin added are ever removed.
 */
public final class CatalogReiPlugin implements REIClientPlugin {
    /** Catalog records turned into entries per tick. */
    private static final int BATCH = 256;
    /** Compared by identity, so an equal stack from another source is never taken for ours. */
    private static final Set<EntryStack<?>> OWN = Collections.newSetFromMap(new IdentityHashMap<>());
    private static boolean ticking;
    /** -1 forces a rebuild on the first tick. */
    private static long revision = -1;
    private static int processed;

    public CatalogReiPlugin() {
        if (ticking) return;
        ticking = true;
        CatalogReiStatus.set("REI: wartet auf eine Welt");
        ClientTickEvents.END_CLIENT_TICK.register(CatalogReiPlugin::tick);
    }

    /** REI rebuilt its registry, which dropped our entries; the next ticks add them again. */
    @Override
    public void registerEntries(EntryRegistry registry) {
        OWN.clear();
        revision = -1;
        CatalogReiStatus.set("REI: Katalogeinträge werden neu geladen");
    }

    public static long registeredCount() { return OWN.size(); }

    private static void tick(Minecraft client) {
        EntryRegistry registry = EntryRegistry.getInstance();
        // Stacks with original components need the world's registries, e.g. for enchantments.
        if (client.level == null || PluginManager.areAnyReloading() || registry.isReloading()) return;
        CatalogRepository.Snapshot snapshot = CatalogRepository.snapshot();
        boolean enabled = ModuleConfig.get().catalogReiEnabled;
        if (!enabled || snapshot.revision() != revision) {
            if (!OWN.isEmpty()) { registry.removeEntryIf(OWN::contains); OWN.clear(); }
            revision = enabled ? snapshot.revision() : -1;
            processed = 0;
        }
        List<CatalogEntry> items = snapshot.items();
        if (!enabled) { CatalogReiStatus.set("REI: Katalogeinträge aus"); return; }
        if (items.isEmpty()) { CatalogReiStatus.set("REI: keine Katalogitems"); return; }
        if (processed < items.size()) {
            List<EntryStack<?>> added = new ArrayList<>();
            for (CatalogEntry entry : items.subList(processed, Math.min(items.size(), processed + BATCH)))
                added.add(EntryStacks.of(CatalogStackFactory.preview(entry).stack().copy()));
            added.forEach(registry::addEntry);
            OWN.addAll(added);
            processed += added.size();
        }
        CatalogReiStatus.set("REI: " + processed + "/" + items.size() + " Katalogitems");
    }
}
