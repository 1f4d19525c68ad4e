/*
 * Keeps a per-server record of minion states and the last active pet, and draws it as a HUD
 * overlay. observe takes parsed "Minions" or "Pets" menu snapshots, receive takes chat or
 * action-bar messages, and render reads the results every frame. All three share the static
 * MINIONS and PETS maps, keyed by the server key. Chat can only update minions that observe has
 * already recorded for that server; it never adds new ones. An alert is shown when a known minion
 * changes to FULL or READY and minion notifications are enabled; for menus, the caller must also
 * pass notify.
 */
package de.syrebex.helper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class CompanionMonitor {
    /**
     * Pairs a parsed minion with the millisecond time it was seen; render turns that time into an
     * age in seconds.
     */
    private record Observed(CompanionParser.Minion minion, long time) {}
    private record ObservedPet(CompanionParser.Pet pet, long time) {}
    /**
     * The outer key is the server key and the inner key is the minion name. Both maps are
     * LinkedHashMaps, so the overlay lists minions in first-seen order, and re-observing a name
     * updates its entry without moving it.
     */
    private static final Map<String, Map<String, Observed>> MINIONS = new LinkedHashMap<>();
    /**
     * Holds at most one pet per server: the last one seen active in a menu or announced in chat.
     */
    private static final Map<String, ObservedPet> PETS = new LinkedHashMap<>();

    private CompanionMonitor() {}

    /**
     * Snapshots with a null server are ignored. For minions, every parsable entry overwrites its
     * record by name. For pets, only the first active entry is stored before returning, so a
     * snapshot with no active pet leaves the previous pet in place.
     */
    public static void observe(String kind, ServerMenuSnapshots.Snapshot snapshot, boolean notify) {
        String server = snapshot.server();
        if (server == null) return;
        if (kind.equals("Minions")) {
            Map<String, Observed> records = MINIONS.computeIfAbsent(server, ignored -> new LinkedHashMap<>());
            for (var entry : snapshot.entries()) {
                var minion = CompanionParser.minion(entry.name(), entry.lore());
                if (minion == null) continue;
                var previous = records.put(minion.name(), new Observed(minion, snapshot.capturedAt()));
                // Alerts only on a change into FULL or READY for a minion that was already known.
                // A first sighting (previous is null) stays silent, as does a repeat: WORKING to
                // FULL alerts, FULL to FULL does not.
                if (notify && ModuleConfig.get().minionNotifications && previous != null
                        && previous.minion().status() != minion.status()
                        && (minion.status() == CompanionParser.Status.FULL || minion.status() == CompanionParser.Status.READY)) {
                    LocalWarnings.show(Minecraft.getInstance(), Component.literal("Minion " + minion.name() + ": " + label(minion.status())));
                }
            }
        } else if (kind.equals("Pets")) {
            for (var entry : snapshot.entries()) {
                var pet = CompanionParser.pet(entry.name(), entry.lore());
                if (pet != null && (pet.active())) { PETS.put(server, new ObservedPet(pet, snapshot.capturedAt())); return; }
            }
        }
    }



    /**
     * German display text for each status, shared by the alerts and the overlay.
     */
    private static String label(CompanionParser.Status status) {
        return switch (status) {
            case WORKING -> "arbeitet";
            case FULL -> "Rucksack voll";
            case READY -> "abholbereit";
            case IDLE -> "untätig";
            case UNKNOWN -> "unbekannt";
        };
    }

    /**
     * One message may remove the pet, announce a newly activated pet, or change minion states. The
     * minion part runs only for messages that pass the keyword filter below.
     */
    public static void receive(Component message, boolean actionBar) {
        String text = message.getString();
        String server = ServerContext.key();
        if (CompanionParser.petRemoved(text)) PETS.remove(server);
        String activatedPet = CompanionParser.activatedPet(text);
        if (activatedPet != null) {
            var snapshot = ServerMenuSnapshots.get("Pets");
            // This placeholder effect stays unless the last Pets snapshot lists a pet with the
            // same name, ignoring case; in that case that entry's spelling and effect are used.
            var pet = new CompanionParser.Pet(activatedPet, true, "Effekt noch nicht beobachtet");
            if (snapshot != null) for (var entry : snapshot.entries()) {
                var parsed = CompanionParser.pet(entry.name(), entry.lore());
                if (parsed != null && parsed.name().equalsIgnoreCase(activatedPet)) {
                    pet = new CompanionParser.Pet(parsed.name(), true, parsed.effect());
                    break;
                }
            }
            PETS.put(server, new ObservedPet(pet, System.currentTimeMillis()));
        }
        // A cheap filter: only messages mentioning "minion", in any case, go on to status parsing.
        if (!text.toLowerCase(Locale.ROOT).contains("minion")) return;
        Map<String, Observed> records = MINIONS.get(ServerContext.key());
        if (records == null) return;
        // The whole message is parsed as a single lore line, so its status follows the same
        // keyword rules as menu lore. Messages with no recognised status change nothing.
        CompanionParser.Status status = CompanionParser.status(List.of(text));
        if (status == CompanionParser.Status.UNKNOWN) return;
        for (var record : records.entrySet()) {
            Observed previous = record.getValue();
            // Name matching is a case-sensitive substring search over the whole message, so one
            // message can update several minions: names "Holz" and "Holzfäller" both match a
            // message naming "Holzfäller". Minions whose status is unchanged are skipped and keep
            // their old timestamp.
            if (!text.contains(record.getKey()) || previous.minion().status() == status) continue;
            var updated = new CompanionParser.Minion(previous.minion().name(), previous.minion().level(), status);
            // The level is kept from the menu record. The time becomes now, because chat messages
            // carry no capture time.
            record.setValue(new Observed(updated, System.currentTimeMillis()));
            if (ModuleConfig.get().minionNotifications
                    && (status == CompanionParser.Status.FULL || status == CompanionParser.Status.READY)) {
                LocalWarnings.show(Minecraft.getInstance(), Component.literal("Minion " + updated.name() + ": " + label(status)));
            }
        }
    }

    public static void render(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui.hud.isHidden()) return;
        String server = ServerContext.key();
        // Rows start 8 px from the top and move down 12 px each. The pet block follows the minion
        // list, or starts at 8 when no minion rows were drawn.
        int y = 8;
        if (ModuleConfig.get().minionStatusOverlay) {
            Map<String, Observed> records = MINIONS.get(server);
            if (records != null && !records.isEmpty()) {
                graphics.text(client.font, "Minions · beobachteter Stand", 8, y, Theme.title()); y += 12;
                for (var observed : records.values()) {
                    // Minion rows stop once y passes a third of the scaled height. At height 360
                    // the limit is 120: after the title at 8, rows are drawn at 20 through 116
                    // (nine rows), and y=128 ends the list.
                    if (y > client.getWindow().getGuiScaledHeight() / 3) break;
                    // Age is in whole seconds, clamped to 0 if the stored time lies in the future.
                    long age = Math.max(0, (System.currentTimeMillis() - observed.time()) / 1000);
                    String text = observed.minion().name() + " Lvl " + observed.minion().level() + ": " + label(observed.minion().status()) + " (" + age + "s alt)";
                    // Text is cut to 270 px or to the screen width minus 16 px, whichever is
                    // smaller.
                    graphics.text(client.font, client.font.plainSubstrByWidth(text, Math.min(270, client.getWindow().getGuiScaledWidth() - 16)), 8, y, 0xffe7eaf0); y += 12;
                }
            }
        }
        var observedPet = PETS.get(server);
        if (ModuleConfig.get().petStatusOverlay && observedPet != null) {
            long age = Math.max(0, (System.currentTimeMillis() - observedPet.time()) / 1000);
            graphics.text(client.font, "Pet zuletzt aktiv: " + observedPet.pet().name() + " (" + age + "s alt)", 8, y, Theme.title()); y += 12;
            graphics.text(client.font, client.font.plainSubstrByWidth(observedPet.pet().effect(), Math.min(270, client.getWindow().getGuiScaledWidth() - 16)), 8, y, 0xffb8c2d0);
        }
    }
}
