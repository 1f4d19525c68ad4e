/*
 * Builds the accessibility settings screen. Three toggle buttons flip flags on the settings object
 * from ModuleConfig, save at once and relabel themselves with An or Aus. A test button speaks
 * through the Minecraft narrator, or shows an overlay hint when it is not ready. A back button
 * returns to the parent screen. Rendering places the title and help text around the same top
 * position that init uses for the buttons.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AccessibilityScreen extends Screen {
    private final Screen parent;

    public AccessibilityScreen(Screen parent) {
        super(UiText.literal("OP-Helper · Barrierefreiheit"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int x = width / 2 - 130;
        // The top is at least 40 so the title drawn 24 pixels above it stays on screen; a height
        // of 200 gives 10, which is raised to 40. extractRenderState repeats this formula, so both
        // must change together.
        int y = Math.max(40, height / 2 - 90);
        // The button callbacks change fields on this object directly and then call save, so the
        // setting persists without a separate apply step.
        ModuleConfig.Settings s = ModuleConfig.get();

        addRenderableWidget(Button.builder(label("Farbenblind-Modus + Symbole", s.colorblindMode), b -> {
            s.colorblindMode = !s.colorblindMode;
            ModuleConfig.save();
            // The caption is built only when the button is created, so it has to be rebuilt after
            // each toggle or it would show the old state.
            b.setMessage(label("Farbenblind-Modus + Symbole", s.colorblindMode));
        }).bounds(x, y, 260, 20).build());

        addRenderableWidget(Button.builder(label("Kontrastreiche Überschriften", s.highContrast), b -> {
            s.highContrast = !s.highContrast;
            ModuleConfig.save();
            b.setMessage(label("Kontrastreiche Überschriften", s.highContrast));
        }).bounds(x, y + 24, 260, 20).build());

        addRenderableWidget(Button.builder(label("Item-Infos automatisch vorlesen", s.readItemTooltips), b -> {
            s.readItemTooltips = !s.readItemTooltips;
            ModuleConfig.save();
            b.setMessage(label("Item-Infos automatisch vorlesen", s.readItemTooltips));
        }).bounds(x, y + 48, 260, 20).build());

        addRenderableWidget(Button.builder(UiText.literal("Vorlesen testen"), b -> {
            Minecraft client = Minecraft.getInstance();
            // When the narrator is not ready, the overlay message tells the player how to switch
            // it to System or Alle instead of speaking.
            if (Accessibility.narratorReady(client)) {
                client.getNarrator().saySystemNow("OP Helper. Die Vorlesefunktion ist bereit.");
            } else {
                client.gui.hud.setOverlayMessage(UiText.literal(
                        "Minecraft-Erzähler mit Strg+B auf System oder Alle stellen."), false);
            }
        }).bounds(x, y + 72, 260, 20).build());

        // The back button sits at y + 164, below the help lines drawn at top + 104 to top + 138,
        // so the text and the button do not overlap.
        addRenderableWidget(Button.builder(UiText.literal("Zurück"), b -> onClose())
                .bounds(x, y + 164, 260, 20).build());
    }

    private static Component label(String text, boolean enabled) {
        return UiText.literal(text + ": " + (enabled ? "An" : "Aus"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float delta) {
        int top = Math.max(40, height / 2 - 90);
        graphics.centeredText(font, title, width / 2, top - 24, Theme.title());
        graphics.centeredText(font, UiText.literal("Vorlesen: Minecraft-Erzähler (Strg+B)"), width / 2, top + 104, 0xffe4e8ed);
        graphics.centeredText(font, UiText.literal("auf System oder Alle stellen. Keine Cloud."), width / 2, top + 117, 0xffe4e8ed);
        graphics.centeredText(font, "Seltenheit: G U S E L J M P · Kurse: ↑ ↓", width / 2, top + 138, 0xffe4e8ed);
        // The help text is drawn first and the widgets afterwards, through super.
        super.extractRenderState(graphics, x, y, delta);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
