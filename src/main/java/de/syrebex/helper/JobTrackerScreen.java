/*
 * Draws a centered panel that lists every job from JobTracker, one three-line row per job with
 * level, progress, ETA, XP and money totals and hourly rates, re-read from JobTracker on every
 * frame. Four buttons below the list open the options, HUD editor and reset screens, each given
 * this screen as its parent, or close back to the screen that opened this one. Panel size and
 * position are computed in init to place the buttons, then again on each frame, and mouseScrolled
 * uses the stored height. The scroll offset is clamped both when scrolling and when drawing, so a
 * shrinking job list or window cannot leave it out of range.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

public final class JobTrackerScreen extends Screen {
    /**
     * Each row holds three text lines drawn at offsets 3, 15 and 27 inside it.
     */
    private static final int ROW_HEIGHT = 38;
    private final Screen parent;
    /**
     * Index of the first job shown in the list.
     */
    private int scroll;
    private int panelLeft;
    private int panelTop;
    private int panelHeight;
    private int panelWidth;

    public JobTrackerScreen(Screen parent) {
        super(UiText.literal("OP-Helper · Job Tracker"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel is at most 560 by 250 and keeps a 6 px margin on each side in smaller windows;
        // a 400 by 200 window gives a 388 by 188 panel at left 6, top 6.
        this.panelHeight = Math.min(250, this.height - 12);
        this.panelWidth = Math.min(560, this.width - 12);
        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = (this.height - this.panelHeight) / 2;
        int bottom = this.panelTop + this.panelHeight;
        // Two button columns with 8 px outer margins and a 6 px gap: 8 + half + 6 + half + 8 fills
        // the panel width.
        int half = (this.panelWidth - 22) / 2;
        // Buttons sit at bottom-52 and bottom-28, below the list clip edge at bottom-58, so rows
        // never draw over them.
        this.addRenderableWidget(Button.builder(UiText.literal("Trackeroptionen"),
                button -> Minecraft.getInstance().gui.setScreen(new JobOptionsScreen(this)))
                .bounds(this.panelLeft + 8, bottom - 52, half, 20).build());
        this.addRenderableWidget(Button.builder(UiText.literal("HUD anpassen"),
                button -> Minecraft.getInstance().gui.setScreen(new JobTrackerEditorScreen(this)))
                .bounds(this.panelLeft + 14 + half, bottom - 52, half, 20).build());
        this.addRenderableWidget(Button.builder(UiText.literal("Tracker zurücksetzen"),
                button -> Minecraft.getInstance().gui.setScreen(new TrackerResetScreen(this)))
                .bounds(this.panelLeft + 8, bottom - 28, half, 20).build());
        this.addRenderableWidget(Button.builder(UiText.literal("Schließen"), button -> this.onClose())
                .bounds(this.panelLeft + 14 + half, bottom - 28, half, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Recomputed with the same formulas as init so drawing follows the current window size.
        this.panelHeight = Math.min(250, this.height - 12);
        this.panelWidth = Math.min(560, this.width - 12);
        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = (this.height - this.panelHeight) / 2;
        // Three stacked fills give a 3 px outer edge, a 1 px inner edge and the body, then a 2 px
        // themed bar is drawn along the top.
        graphics.fill(this.panelLeft - 3, this.panelTop - 3, this.panelLeft + this.panelWidth + 3,
                this.panelTop + this.panelHeight + 3, 0xFF08090D);
        graphics.fill(this.panelLeft - 1, this.panelTop - 1, this.panelLeft + this.panelWidth + 1,
                this.panelTop + this.panelHeight + 1, 0xFF614980);
        graphics.fill(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth,
                this.panelTop + this.panelHeight, 0xF016171D);
        graphics.fill(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth, this.panelTop + 2,
                Theme.bar());
        graphics.centeredText(this.font, UiText.literal("SYREBEX · JOB TRACKER"), this.width / 2, this.panelTop + 9,
                Theme.title());
        graphics.centeredText(this.font,
                this.font.plainSubstrByWidth("Letzte Aktionsleiste: " + JobTracker.latestOverlay(), this.panelWidth - 16),
                this.width / 2, this.panelTop + 22, 0xFFB8C2D0);
        // Height minus 96 is the space left after the 38 px header and the 58 px button area; a
        // 250 px panel gives 154 / 38 = 4 rows, and at least one row is always shown.
        int visibleRows = Math.max(1, (this.panelHeight - 96) / ROW_HEIGHT);
        // With 6 jobs and 4 visible rows scroll stays within 0 to 2; with fewer jobs than rows the
        // upper bound is negative and the outer max sets it to 0.
        this.scroll = Math.max(0, Math.min(this.scroll, JobTracker.jobs().size() - visibleRows));
        int listTop = this.panelTop + 38;
        // Clips rows to the list area, because on small panels the single forced row can be taller
        // than the space left.
        graphics.enableScissor(this.panelLeft + 5, listTop, this.panelLeft + this.panelWidth - 5,
                this.panelTop + this.panelHeight - 58);
        for (int i = this.scroll; i < Math.min(JobTracker.jobs().size(), this.scroll + visibleRows); i++) {
            JobTracker.Job job = JobTracker.jobs().get(i);
            JobTracker.Stats stats = JobTracker.stats(job.key());
            int y = listTop + (i - this.scroll) * ROW_HEIGHT;
            // Striping follows the job's list index, so each job keeps its shade while the list
            // scrolls.
            if (i % 2 == 0)
                graphics.fill(this.panelLeft + 6, y, this.panelLeft + this.panelWidth - 6, y + ROW_HEIGHT, 0x442A3442);
            // No stats means no data has arrived for this job yet; a negative level or percent
            // means that value is unknown and is shown as a dash.
            String first = stats == null ? "warte auf Daten"
                    : "Lvl " + (stats.level < 0 ? "–" : stats.level) + " · "
                            + (stats.percent < 0 ? "–" : JobTracker.fmt(stats.percent) + "%");
            String second = stats == null ? "– · –"
                    : JobTracker.fmtCompact(stats.xp) + " · " + JobTracker.fmtCompact(JobTracker.xpPerHour(stats));
            String third = stats == null ? "– · –"
                    : JobTracker.fmtCompact(stats.money) + " $ · "
                            + JobTracker.fmtCompact(JobTracker.moneyPerHour(stats)) + " $/h";
            boolean paused = JobTracker.isPaused(stats);
            // A paused job gets a prefix here and its first line is drawn in a different color
            // below.
            if (paused)
                first = "pausiert · " + first;
            String eta = stats == null ? "–" : JobTracker.timeUntilLevel(stats);
            // Every line is cut to panel width minus 20, leaving a 10 px inset on both sides.
            graphics.text(this.font,
                    this.font.plainSubstrByWidth(job.label() + " · " + first + " · ETA ≈ " + eta, this.panelWidth - 20),
                    this.panelLeft + 10, y + 3, paused ? 0xFFFF8A80 : Theme.title());
            graphics.text(this.font, this.font.plainSubstrByWidth("XP ges. · XP/h: " + second, this.panelWidth - 20),
                    this.panelLeft + 10, y + 15, 0xFFB8C2D0);
            graphics.text(this.font, this.font.plainSubstrByWidth("Geld ges. · $/h: " + third, this.panelWidth - 20),
                    this.panelLeft + 10, y + 27, 0xFF83D69A);
        }
        graphics.disableScissor();
        // The superclass draws the buttons after the panel, so they appear on top of it.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Uses the same row count as drawing; a negative vertical amount (wheel down) moves one
        // job forward, a positive one moves one back.
        int visibleRows = Math.max(1, (this.panelHeight - 96) / ROW_HEIGHT);
        this.scroll = Math.max(0,
                Math.min(this.scroll + (verticalAmount < 0 ? 1 : -1), JobTracker.jobs().size() - visibleRows));
        return true;
    }

    @Override
    public void onClose() {
        // Returns to the screen that was passed in when this one was opened.
        Minecraft.getInstance().gui.setScreen(this.parent);
    }
}
