/*
 * Lists one reset button per tracked job in two columns, plus buttons to reset all job data and to
 * go back. Any reset button opens a confirmation screen, and after the choice the confirmation
 * returns here. Leaving this screen restores the screen it was opened from.
 */
package de.syrebex.helper;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TrackerResetScreen extends Screen {
    private final Screen parent;

    public TrackerResetScreen(Screen parent) {
        super(UiText.literal("Tracker zurücksetzen"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // All rows are placed relative to top, which sits 108 above the vertical centre: the title
        // is drawn at top + 10 and the fixed buttons at top + 140 and top + 168.
        int top = height / 2 - 108;
        // Column width is capped at 160 and otherwise is half the width less 18 on each side; at
        // width 400 it is 160, so left buttons start at x 36 and right ones at 36 + 168 = 204,
        // leaving an 8 gap.
        int column = Math.min(160, (width - 36) / 2);
        List<JobTracker.Job> jobs = JobTracker.jobs();
        // Even indices go to the left column and odd ones to the right, two per 24-pixel row;
        // index 5 lands in the right column of row 2, at top + 84.
        for (int index = 0; index < jobs.size(); index++) {
            JobTracker.Job job = jobs.get(index);
            addRenderableWidget(Button.builder(Component.literal(job.label()), ignored -> confirm(job.key()))
                    .bounds(width / 2 - column - 4 + (index % 2) * (column + 8), top + 36 + (index / 2) * 24,
                            column, 20)
                    .build());
        }
        addRenderableWidget(Button.builder(UiText.literal("Alle Jobdaten zurücksetzen"), ignored -> confirm(null))
                .bounds(width / 2 - column, top + 140, column * 2, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Zurück"), ignored -> onClose())
                .bounds(width / 2 - column, top + 168, column * 2, 20).build());
    }

    /**
     * A null key resets every job through resetAll, and any other key resets only that job; the
     * message names the key, or all jobs for null.
     */
    private void confirm(String key) {
        Minecraft.getInstance().gui.setScreen(new ConfirmScreen(confirmed -> {
            // The else belongs to the inner if, so nothing is reset when the user declines; either
            // way the confirmation then returns to this screen.
            if (confirmed) if (key == null) JobTracker.resetAll();
            else JobTracker.resetJob(key);
            Minecraft.getInstance().gui.setScreen(this);
        },
                UiText.literal("Jobdaten wirklich löschen?"),
                Component.literal((key == null ? "Alle Jobs" : key)
                        + ": lokale XP-, Geld- und Sitzungswerte werden gelöscht. Serverwerte bleiben unverändert.")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, height / 2 - 98, Theme.title());
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
