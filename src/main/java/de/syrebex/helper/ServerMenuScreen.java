/*
 * Shows the last saved server-menu snapshot for a chosen kind as a scrollable text list, with
 * buttons into the RTP and module settings and an offhand-lock toggle. The kind buttons set kind
 * and reset scroll. Each frame re-reads the snapshot, rebuilds the lines and clamps scroll, so
 * mouseScrolled can move it freely and rendering restores the bounds.
 */
package de.syrebex.helper;

import java.time.Instant;
import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ServerMenuScreen extends Screen {
    private final Screen parent;
    private String kind = "Minions";
    private int scroll;

    public ServerMenuScreen(Screen parent) {
        super(UiText.literal("Weitere Module · Servermenüs"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Three centred columns of at most 120 px: on a 400 px screen (400-24)/3 = 125 is capped
        // to 120 and left = 200-180 = 20; the six kinds fill two rows at y 34 and 58.
        int columnWidth = Math.min(120, (width - 24) / 3);
        int left = width / 2 - columnWidth * 3 / 2;
        for (int i = 0; i < ServerMenuSnapshots.KINDS.size(); i++) {
            String choice = ServerMenuSnapshots.KINDS.get(i);
            addRenderableWidget(Button.builder(Component.literal(choice), button -> {
                        kind = choice;
                        scroll = 0;
                    }).bounds(left + i % 3 * columnWidth, 34 + i / 3 * 24, columnWidth - 2, 20)
                    .build());
        }
        // The four fixed buttons stack upward from the bottom in 24 px steps, so the list area
        // ends at height-106, above the top one.
        addRenderableWidget(Button.builder(
                        UiText.literal("RTP-Einstellungen"),
                        button -> Minecraft.getInstance().gui.setScreen(new RtpSettingsScreen(this)))
                .bounds(width / 2 - 120, height - 100, 240, 20).build());
        addRenderableWidget(Button.builder(
                        UiText.literal("Moduleinstellungen"),
                        button -> Minecraft.getInstance().gui.setScreen(new ModuleSettingsScreen(this)))
                .bounds(width / 2 - 120, height - 76, 240, 20).build());
        addRenderableWidget(Button.builder(offhandText(), button -> {
                        // Toggling saves the config at once and refreshes this button's own label.
                        HelperConfig.setOffhandBlocked(!HelperConfig.offhandBlocked());
                        HelperConfig.save();
                        button.setMessage(offhandText());
                    })
                .bounds(width / 2 - 120, height - 52, 240, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Zurück"), button -> onClose())
                .bounds(width / 2 - 120, height - 28, 240, 20).build());
    }

    private Component offhandText() {
        return UiText.literal("Offhand-Nutzung sperren: "
                + (HelperConfig.offhandBlocked() ? "An" : "Aus"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float tick) {
        graphics.centeredText(font, title, width / 2, 10, Theme.title());
        ServerMenuSnapshots.Snapshot snapshot = ServerMenuSnapshots.get(kind);
        ArrayList<String> lines = new ArrayList<>();
        if (snapshot == null) {
            lines.add("Öffne zuerst das " + kind + "-Menü auf dem Server.");
        } else {
            // Instant prints ISO-8601 UTC, not local time; capturedAt marks the last change of the
            // menu contents, since unchanged samples are not stored.
            lines.add(kind + " · letzter beobachteter Stand: " + Instant.ofEpochMilli(snapshot.capturedAt()));
            lines.add("Momentaufnahme, kein Live-Status und keine Automatik.");
            for (ServerMenuSnapshots.Entry entry : snapshot.entries()) {
                lines.add("Slot " + entry.slot() + ": " + entry.name()
                        + " ×" + entry.amount());
                for (String lore : entry.lore())
                    if (!lore.isBlank()) lines.add("  " + lore);
            }
        }
        // Rows are 14 px; e.g. height 480 gives (480-194)/14 = 20 lines, and clamping keeps the
        // last page full and undoes scrolling past either end.
        int count = Math.max(1, (height - 194) / 14);
        scroll = Math.clamp(scroll, 0, Math.max(0, lines.size() - count));
        graphics.enableScissor(10, 86, width - 10, height - 106);
        for (int i = scroll; i < Math.min(lines.size(), scroll + count); i++)
            graphics.text(font, font.plainSubstrByWidth(lines.get(i), width - 24),
                    12, 86 + (i - scroll) * 14, 0xFFB8C2D0);
        graphics.disableScissor();
        super.extractRenderState(graphics, x, y, tick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // One line per wheel notch, scrolling up moves toward the top, and the event is always
        // consumed.
        scroll -= (int) Math.signum(vertical);
        return true;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
