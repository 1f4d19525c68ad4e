/*
 * Offers six fixed UI languages as a column of buttons; a click stores the language code in
 * ModuleConfig and saves it right away. On a first run the choice continues into a new
 * BrshOpScreen, otherwise it returns to the parent screen.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class LanguageScreen extends Screen {
    private final Screen parent;
    private final boolean firstRun;

    public LanguageScreen(Screen parent, boolean firstRun) {
        super(Component.literal("Choose your language / Sprache wählen"));
        this.parent = parent;
        this.firstRun = firstRun;
    }

    @Override
    protected void init() {
        String[][] languages = {{"de", "Deutsch"}, {"en", "English"}, {"es", "Español"}, {"fr", "Français"},
                {"de_ch", "Deutsch (Schweiz)"}, {"de_at", "Deutsch (Österreich)"}};
        int left = this.width / 2 - 120;
        // Keeps the button column at least 40 px from the top so the title drawn 25 px above it
        // stays on screen.
        int top = Math.max(40, this.height / 2 - 82);
        for (int i = 0; i < languages.length; i++) {
            // Copied into a local so each button's lambda captures its own code; the loop index is
            // not effectively final.
            String code = languages[i][0];
            this.addRenderableWidget(Button.builder(Component.literal(languages[i][1]), button -> {
                ModuleConfig.get().uiLanguage = code;
                ModuleConfig.save();
                // The parent is handed on to BrshOpScreen, so on a first run it stays reachable
                // after the next screen.
                Minecraft.getInstance().gui.setScreen(this.firstRun ? new BrshOpScreen(this.parent) : this.parent);
            }).bounds(left, top + i * 24, 240, 20).build());
        }
        // Six buttons at 24 px spacing end with the last at top+120, so the back button at top+148
        // leaves a gap below them.
        this.addRenderableWidget(Button.builder(UiText.literal("Zurück"), button -> this.onClose())
                .bounds(left, top + 148, 240, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float delta) {
        // Same formula as in init, so the title lines up with the buttons.
        int top = Math.max(40, this.height / 2 - 82);
        graphics.centeredText(this.font, this.title, this.width / 2, top - 25, Theme.title());
        super.extractRenderState(graphics, x, y, delta);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(this.parent);
    }
}
