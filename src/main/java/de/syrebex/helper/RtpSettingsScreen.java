/*
 * Settings menu that flips RTP flags in ModuleConfig. Each toggle inverts its flag, saves the
 * config and rebuilds the widgets so the An/Aus label shows the new state. A further button opens
 * RtpScreen for the world currently shown on the sidebar, with this screen as parent. The render
 * step shows RtpTracker's status line.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** RTP module settings. */
public final class RtpSettingsScreen extends Screen {
    private final Screen parent;
    public RtpSettingsScreen(Screen parent) { super(UiText.literal("RTP einstellen")); this.parent = parent; }

    @Override protected void init() {
        // Buttons are 280 px wide and stacked 26 px apart around the screen centre. The gap before
        // the back button, at top+156, leaves room for the status text drawn at height/2+45.
        int left = width / 2 - 140, top = height / 2 - 92;
        addRenderableWidget(Button.builder(UiText.literal("Servermenü ersetzen: " + (ModuleConfig.get().replaceServerRtpMenu ? "An" : "Aus")),
            button -> { ModuleConfig.get().replaceServerRtpMenu = !ModuleConfig.get().replaceServerRtpMenu; ModuleConfig.save(); rebuildWidgets(); })
            .bounds(left, top, 280, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Kostenpflichtiges RTP bestätigen: " + (ModuleConfig.get().rtpConfirmPaid ? "An" : "Aus")),
            button -> { ModuleConfig.get().rtpConfirmPaid = !ModuleConfig.get().rtpConfirmPaid; ModuleConfig.save(); rebuildWidgets(); })
            .bounds(left, top + 26, 280, 20).build());
        // The click looks up the world again because the sidebar may have changed since init.
        // Nothing happens if it is gone.
        var openMenu = addRenderableWidget(Button.builder(UiText.literal("Biommenü für aktuelle Welt"), button -> {
            String world = RtpScreen.currentFarmweltName(); if (world != null) Minecraft.getInstance().gui.setScreen(new RtpScreen(this, world)); })
            .bounds(left, top + 52, 280, 20).build());
        // Enabled state is computed when widgets are built, so it updates only on init or after a
        // toggle rebuilds them.
        openMenu.active = RtpScreen.currentFarmweltName() != null;
        addRenderableWidget(Button.builder(UiText.literal("Lokales Cooldown-HUD: " + (ModuleConfig.get().rtpCooldownHud ? "An" : "Aus")),
            button -> { ModuleConfig.get().rtpCooldownHud = !ModuleConfig.get().rtpCooldownHud; ModuleConfig.save(); rebuildWidgets(); })
            .bounds(left, top + 78, 280, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Bei abgelaufener Schätzung ausblenden: " + (ModuleConfig.get().rtpHideWhenReady ? "An" : "Aus")),
            button -> { ModuleConfig.get().rtpHideWhenReady = !ModuleConfig.get().rtpHideWhenReady; ModuleConfig.save(); rebuildWidgets(); })
            .bounds(left, top + 104, 280, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Zurück"), button -> onClose()).bounds(left, top + 156, 280, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, height / 2 - 118, Theme.title());
        // The status string is cut to the screen width minus 24 px so it stays on one line.
        graphics.centeredText(font, Component.literal(font.plainSubstrByWidth(RtpTracker.status(), width - 24)), width / 2, height / 2 + 45, 0xFFB8C2D0);
        // Called last so the widgets draw over the text.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
}
