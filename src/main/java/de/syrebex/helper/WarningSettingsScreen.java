/*
 * Settings screen whose buttons toggle or cycle warning options in HelperConfig. Each click saves
 * the config and rebuilds the widgets so the labels show the new values; Zurück returns to the
 * parent screen.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

public final class WarningSettingsScreen extends Screen {
    private final Screen parent;

    public WarningSettingsScreen(Screen parent) {
        super(UiText.literal("Warnungen konfigurieren"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Buttons are 240 wide, centred, and 24 apart starting at top + 24, with the back button
        // after a wider gap at top + 128; the title is drawn at top itself.
        int left = width / 2 - 120;
        int top = height / 2 - 76;
        addRenderableWidget(Button.builder(UiText.literal("Warnton: " + (HelperConfig.warningSound() ? "An" : "Aus")), ignored -> {
            HelperConfig.setWarningSound(!HelperConfig.warningSound());
            changed();
        }).bounds(left, top + 24, 240, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Anzeige: " + (HelperConfig.warningInChat() ? "Chat" : "Actionbar")), ignored -> {
            HelperConfig.setWarningInChat(!HelperConfig.warningInChat());
            changed();
        }).bounds(left, top + 48, 240, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Inventar: alle " + HelperConfig.inventoryWarningSeconds() + " Sekunden"), ignored -> {
            int current = HelperConfig.inventoryWarningSeconds();
            // Steps 10 → 30 → 60 → 120 → 300 → 10. A value between steps, such as 45, moves to the
            // next step up (60), and anything from 300 upward wraps to 10.
            HelperConfig.setInventoryWarningSeconds(current < 30 ? 30 : current < 60 ? 60 : current < 120 ? 120 : current < 300 ? 300 : 10);
            changed();
        }).bounds(left, top + 72, 240, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("AFK nach " + HelperConfig.afkMinutes() + " Minuten"), ignored -> {
            int current = HelperConfig.afkMinutes();
            // Steps 1 → 5 → 10 → 30 → 1, and any value of 30 or more wraps to 1.
            HelperConfig.setAfkMinutes(current < 5 ? 5 : current < 10 ? 10 : current < 30 ? 30 : 1);
            changed();
        }).bounds(left, top + 96, 240, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Zurück"), ignored -> onClose())
                .bounds(left, top + 128, 240, 20).build());
    }

    /**
     * rebuildWidgets runs init again, which reads the freshly saved values into the button labels.
     */
    private void changed() {
        HelperConfig.save();
        rebuildWidgets();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, height / 2 - 76, Theme.title());
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
