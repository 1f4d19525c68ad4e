/*
 * Captures the contents of recognised server container menus as snapshots keyed by server context
 * and kind, keeps them in DATA and a JSON file in the config directory, and passes each capture
 * and each loaded snapshot to CompanionMonitor. tick samples the open screen on every 20th call,
 * load restores earlier captures, and get serves ServerMenuScreen.
 */
package de.syrebex.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public final class ServerMenuSnapshots {
    /**
     * Order matters: tick takes the first name found in the menu title, and ServerMenuScreen lays
     * out its buttons in this order.
     */
    public static final List<String> KINDS =
            List.of("Minions", "Pets", "Tresor", "Rucksack", "Kompressor", "Filter");
    private static final Path FILE = FabricLoader.getInstance()
            .getConfigDir().resolve("syrebex-helper-servermenus.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<String, Snapshot> DATA = new LinkedHashMap<>();
    private static int ticks;

    public record Entry(int slot, String name, int amount, List<String> lore) {}

    public record Snapshot(String title, long capturedAt, List<Entry> entries, String server) {}

    private ServerMenuSnapshots() {}

    public static Snapshot get(String kind) { return DATA.get(ServerContext.key() + "|" + kind); }

    public static void load() {
        try {
            if (!Files.isRegularFile(FILE)) return;
            Map<String, Snapshot> saved = GSON.fromJson(Files.readString(FILE),
                    new TypeToken<Map<String, Snapshot>>(){}.getType());
            if (saved != null) {
                for (Map.Entry<String, Snapshot> entry : saved.entrySet()) {
                    Snapshot snapshot = entry.getValue();
                    if (snapshot == null || snapshot.entries() == null) continue;
                    DATA.put(entry.getKey(), snapshot);
                    // The kind is the text after the last '|', matching how tick builds keys from
                    // ServerContext.key() and a kind.
                    String kind = entry.getKey().substring(entry.getKey().lastIndexOf('|') + 1);
                    CompanionMonitor.observe(kind, snapshot, false);
                }
            }
        } catch (Exception ignored) {}
    }

    public static void tick(Minecraft client) {
        // The counter advances on every call, even with no screen open, so sampling falls on every
        // 20th call.
        if (++ticks % 20 != 0 || client.player == null
                || !(client.gui.screen() instanceof AbstractContainerScreen<?> screen)) return;
        String title = screen.getTitle().getString();
        String lower = title.toLowerCase(Locale.ROOT);
        // Case-insensitive substring match on the title; Pets also matches 'pet ' or 'haustiere'.
        String kind = KINDS.stream().filter(name -> lower.contains(
                        name.toLowerCase(Locale.ROOT)) || name.equals("Pets")
                        && (lower.contains("pet ") || lower.contains("haustiere")))
                .findFirst().orElse(null);
        if (kind == null) return;
        List<Entry> entries = new ArrayList<>();
        for (Slot slot : screen.getMenu().slots) {
            if (slot.container == client.player.getInventory() || !slot.hasItem()) continue;
            ItemStack item = slot.getItem();
            ItemLore lore = item.get(DataComponents.LORE);
            entries.add(new Entry(slot.index, item.getHoverName().getString(), item.getCount(),
                    lore == null ? List.of() : lore.lines().stream()
                            .map(line -> line.getString()).toList()));
        }
        // A menu with no items produces no snapshot, so an empty view never overwrites a saved
        // one.
        if (entries.isEmpty()) return;
        String server = ServerContext.key();
        String key = server + "|" + kind;
        Snapshot snapshot = new Snapshot(title, System.currentTimeMillis(),
                List.copyOf(entries), server);
        // CompanionMonitor sees every sample, even when nothing changed and nothing is saved.
        CompanionMonitor.observe(kind, snapshot, true);
        Snapshot previous = DATA.get(key);
        // List.equals compares element by element across list types, so an unchanged menu returns
        // here, keeping its earlier capturedAt and leaving the file untouched.
        if (previous != null && previous.title().equals(title)
                && previous.entries().equals(entries)) return;
        DATA.put(key, snapshot);
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(DATA));
        } catch (Exception ignored) {}
    }
}
