/*
 * Shows a settings screen for the shard-rate HUD. Each toggle flips a field on the shared
 * ModuleConfig.Settings object, calls ModuleConfig.save() and rebuilds the widgets so the labels
 * show the new value. Other buttons open the free-placement editor with this screen as its parent,
 * or call ExchangeRateRepository.refreshNow(). Rendering draws the title, the repository status
 * and, on tall windows, a preview from ShardRatesHud.lines(). Closing returns to the screen given
 * to the constructor.
 */
package de.syrebex.helper;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ShardOptionsScreen extends Screen {
    /**
     * Screen shown again when this one closes.
     */
    private final Screen parent;

    public ShardOptionsScreen(Screen parent) {
        super(UiText.literal("Shard-Kurs-HUD einstellen"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Labels are read from the live settings object each time init runs, which is why every
        // handler calls rebuildWidgets after changing a value.
        ModuleConfig.Settings settings = ModuleConfig.get();
        // Centres the 260-pixel button column; for example, a width of 400 gives x = 70.
        int x = (this.width - 260) / 2;
        this.addRenderableWidget(Button.builder(UiText.literal("Kurs-HUD: "
                + (settings.shardRateOverlay ? "An" : "Aus")), button -> {
            settings.shardRateOverlay = !settings.shardRateOverlay;
            ModuleConfig.save();
            rebuildWidgets();
        }).bounds(x, 48, 260, 20).build());
        this.addRenderableWidget(Button.builder(UiText.literal(
                "Abweichung vom Basiswert: "
                        + (settings.shardRateShowChange ? "An" : "Aus")),
                button -> {
            settings.shardRateShowChange = !settings.shardRateShowChange;
            ModuleConfig.save();
            rebuildWidgets();
        }).bounds(x, 72, 260, 20).build());
        // The label indexes four corner names by shardRateCorner, so that value must stay within
        // 0..3. A custom position shows as Frei instead.
        this.addRenderableWidget(Button.builder(UiText.literal("Position: "
                + (settings.shardRateCustomPosition
                        ? "Frei"
                        : List.of("oben links", "oben rechts", "unten links",
                                        "unten rechts")
                                .get(settings.shardRateCorner))), button -> {
            // Pressing drops any free position and cycles the corner 0→1→2→3→0; for example, 3
            // becomes (3+1)%4 = 0.
            settings.shardRateCustomPosition = false;
            settings.shardRateCorner = (settings.shardRateCorner + 1) % 4;
            ModuleConfig.save();
            rebuildWidgets();
        }).bounds(x, 96, 260, 20).build());
        // Passing this as the parent lets the editor return here.
        this.addRenderableWidget(Button.builder(UiText.literal("Frei positionieren"),
                button -> Minecraft.getInstance()
                        .gui.setScreen(new ShardHudEditorScreen(this)))
                .bounds(x, 120, 260, 20).build());
        this.addRenderableWidget(Button.builder(UiText.literal("Kurse jetzt aktualisieren"),
                button -> ExchangeRateRepository.refreshNow())
                .bounds(x, 144, 260, 20).build());
        // Anchored 28 pixels above the bottom edge, so it follows the window height.
        this.addRenderableWidget(
                Button.builder(UiText.literal("Zurück"), button -> onClose())
                        .bounds(x, this.height - 28, 260, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY,
            float delta) {
        g.centeredText(this.font, this.title, this.width / 2, 12, Theme.title());
        // The status text is cut to width - 24 pixels, leaving a 12-pixel margin on each side.
        g.centeredText(
                this.font,
                Component.literal(this.font.plainSubstrByWidth(
                        ExchangeRateRepository.status(), this.width - 24)),
                this.width / 2,
                26,
                0xFFB8C2D0);
        // The preview starts at y 174, below the button column that ends at 164, and only appears
        // when the window is at least 320 tall.
        if (this.height >= 320) {
            g.centeredText(this.font,
                    UiText.literal(
                            "Vorschau: tatsächliche API-Felder, keine Dollarpreise"),
                    this.width / 2, 174, 0xFFB8C2D0);
            int y = 192;
            for (String line : ShardRatesHud.lines()) {
                // Stops before a line would fall within 44 pixels of the bottom, which keeps it
                // above the back button at height - 28.
                if (y > this.height - 44)
                    break;
                g.centeredText(this.font, Component.literal(line), this.width / 2,
                        y, 0xFFE7EAF0);
                y += 12;
            }
        }
        // The superclass call comes after the text, so the widgets are drawn over it.
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(this.parent);
    }
}
