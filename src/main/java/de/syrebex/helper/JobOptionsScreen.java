/*
 * Settings screen that lists the job tracker's on/off options as paged toggle buttons. It also has
 * buttons that cycle the auto-pause seconds and the background opacity. options() rebuilds the
 * option list on each init, pairing each label with a getter and a setter over ModuleConfig or
 * JobTracker, and adds one tracking toggle per job from JobTracker.jobs(). Every change is saved
 * at once through ModuleConfig.save(). page survives rebuilds and is clamped to the pages that fit
 * the current height, and closing returns to the parent screen.
 */
package de.syrebex.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class JobOptionsScreen extends Screen {
    private final Screen parent;
    /**
     * Zero-based page index. The package-private constructor can open a chosen page, and init
     * clamps it into range.
     */
    private int page;

    /**
     * value reads the current state and setter writes it, so one button can both show and toggle a
     * setting.
     */
    private record Option(String label, BooleanSupplier value, Consumer<Boolean> setter) {
    }

    public JobOptionsScreen(Screen parent) {
        super(UiText.literal("Job-Tracker einstellen"));
        this.parent = parent;
    }

    JobOptionsScreen(Screen parent, int page) {
        this(parent);
        this.page = page;
    }

    private List<Option> options() {
        // The lambdas capture this Settings instance, so the toggles write to the object returned
        // at this call.
        ModuleConfig.Settings s = ModuleConfig.get();
        ArrayList<Option> result = new ArrayList<>(List.of(
                new Option("HUD anzeigen", JobTracker::isHudEnabled, JobTracker::setHudEnabled),
                new Option("Jobname", () -> s.jobShowJob, value -> s.jobShowJob = value),
                new Option("Level", () -> s.jobShowLevel, value -> s.jobShowLevel = value),
                new Option("Fortschritt", () -> s.jobShowProgress, value -> s.jobShowProgress = value),
                new Option("Trackingzeit", () -> s.jobShowTrackingTime, value -> s.jobShowTrackingTime = value),
                new Option("Level-Zeitschätzung", () -> s.jobShowTimeUntilLevelUp, value -> s.jobShowTimeUntilLevelUp = value),
                new Option("Geld gesamt", () -> s.jobShowMoney, value -> s.jobShowMoney = value),
                new Option("Geld pro Stunde", () -> s.jobShowMoneyPerHour, value -> s.jobShowMoneyPerHour = value),
                new Option("XP gesamt", () -> s.jobShowXP, value -> s.jobShowXP = value),
                new Option("XP pro Stunde", () -> s.jobShowXPPerHour, value -> s.jobShowXPPerHour = value),
                new Option("Auto-Pause bei Inaktivität", () -> s.jobAutoPause, value -> s.jobAutoPause = value),
                new Option("Bei Inaktivität ausblenden", () -> s.jobHideAfterInactivity, value -> s.jobHideAfterInactivity = value),
                new Option("Auf Citybuild ausblenden", () -> s.jobHideOnCitybuild, value -> s.jobHideOnCitybuild = value),
                new Option("Job-Actionbar ausblenden", () -> s.hideJobActionBar, value -> s.hideJobActionBar = value),
                new Option("Job-Aktionssound", () -> s.jobSound, value -> s.jobSound = value)));
        for (JobTracker.Job job : JobTracker.jobs()) {
            // Enabling adds the key only if it is absent, so trackedJobs gets no duplicates.
            // Disabling removes the key.
            result.add(new Option("Tracken: " + job.label(), () -> s.trackedJobs.contains(job.key()), value -> {
                if (value && !s.trackedJobs.contains(job.key())) s.trackedJobs.add(job.key());
                else if (!value) s.trackedJobs.remove(job.key());
            }));
        }
        return result;
    }

    @Override
    protected void init() {
        List<Option> options = options();
        // Rows per page leave 124 pixels for the title and the bottom buttons, use 24 pixels per
        // row, and are at least 1. A height of 364 gives 10 rows, so 20 options span pages 0 and
        // 1.
        int rows = Math.max(1, (height - 124) / 24);
        int lastPage = (options.size() - 1) / rows;
        page = Math.clamp(page, 0, lastPage);
        int w = Math.min(310, width - 24);
        // Only the current page's options get buttons. i % rows places each option in its slot,
        // starting at y 38.
        for (int i = page * rows; i < Math.min(options.size(), (page + 1) * rows); i++) {
            Option option = options.get(i);
            addRenderableWidget(Button.builder(message(option), button -> {
                // Flips the setting, saves it, and refreshes only this button's label without
                // rebuilding the screen.
                option.setter().accept(!option.value().getAsBoolean());
                ModuleConfig.save();
                button.setMessage(message(option));
            }).bounds((width - w) / 2, 38 + (i % rows) * 24, w, 20).build());
        }
        addRenderableWidget(Button.builder(UiText.literal("Pause: " + ModuleConfig.get().jobAutoPauseSeconds + "s"), button -> {
            int seconds = ModuleConfig.get().jobAutoPauseSeconds;
            // Cycles through 30, 60 and 120, then back to 5; any value of 120 or more becomes 5.
            // The screen is rebuilt because the label is fixed when the button is created.
            ModuleConfig.get().jobAutoPauseSeconds = seconds < 30 ? 30 : seconds < 60 ? 60 : seconds < 120 ? 120 : 5;
            ModuleConfig.save();
            rebuildWidgets();
        }).bounds(width / 2 - 120, height - 76, 118, 20).build());
        // Opacity runs from 0 to 255 and is shown as an integer percent, so 128 reads as 50%.
        addRenderableWidget(Button.builder(UiText.literal("Hintergrund: " + ModuleConfig.get().jobBackgroundOpacity * 100 / 255 + "%"), button -> {
            int opacity = ModuleConfig.get().jobBackgroundOpacity;
            // Steps to the next of 64, 128, 184, 224 and 255, and goes from 255 back to 0.
            ModuleConfig.get().jobBackgroundOpacity = opacity < 64 ? 64 : opacity < 128 ? 128 : opacity < 184 ? 184 : opacity < 224 ? 224 : opacity < 255 ? 255 : 0;
            ModuleConfig.save();
            rebuildWidgets();
        }).bounds(width / 2 + 2, height - 76, 118, 20).build());
        Button previous = addRenderableWidget(Button.builder(UiText.literal("←"), button -> {
            page--;
            rebuildWidgets();
        }).bounds(width / 2 - 120, height - 52, 56, 20).build());
        // The arrows are disabled on the first and last page, which keeps page within range
        // between rebuilds.
        previous.active = page > 0;
        Button next = addRenderableWidget(Button.builder(UiText.literal("→"), button -> {
            page++;
            rebuildWidgets();
        }).bounds(width / 2 + 64, height - 52, 56, 20).build());
        next.active = page < lastPage;
        addRenderableWidget(Button.builder(UiText.literal("Zurück"), button -> onClose()).bounds(width / 2 - 120, height - 28, 240, 20).build());
    }

    private Component message(Option option) {
        return Component.literal(option.label() + ": " + (option.value().getAsBoolean() ? "An" : "Aus"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float tick) {
        graphics.centeredText(font, title, width / 2, 12, Theme.title());
        // Shows the page number counted from one.
        graphics.centeredText(font, UiText.literal("Seite " + (page + 1)), width / 2, height - 46, Theme.label());
        super.extractRenderState(graphics, x, y, tick);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
