/*
 * Runs an in-game self-test of the job HUD card and throws AssertionError at the first mismatch.
 * It saves the current module settings and HUD layout, forces a known configuration, and builds
 * cards from fixed sample statistics for every combination of the nine visibility switches. It
 * then checks the paused, large-value, smooth-font, spacing/order, settings-JSON and screen-clamp
 * cases. The two flags overloads pack and unpack the switches, so the whole set can be saved and
 * restored as one int. sample builds the fixture statistics that the preview screen also draws.
 * The settings it changes are put back in finally blocks, so run can be called in a live client.
 */
package de.syrebex.helper;

/**
 * Development-only HUD combinations. The nine visibility switches are packed
 * into nine bits; settings changed here are restored afterwards.
 */
final class DevelopmentJobHudChecks {

    private DevelopmentJobHudChecks() {}

    /**
     * Packs the nine switches into bits 0 to 8 in field order, so the result always lies in 0 to
     * 511. For example, only jobShowJob and jobShowMoney set gives 1 | 32 = 33.
     */
    static int flags(ModuleConfig.Settings c) {
        return (c.jobShowJob ? 1 : 0)
                | (c.jobShowLevel ? 2 : 0)
                | (c.jobShowProgress ? 4 : 0)
                | (c.jobShowXP ? 8 : 0)
                | (c.jobShowXPPerHour ? 16 : 0)
                | (c.jobShowMoney ? 32 : 0)
                | (c.jobShowMoneyPerHour ? 64 : 0)
                | (c.jobShowTimeUntilLevelUp ? 128 : 0)
                | (c.jobShowTrackingTime ? 256 : 0);
    }

    /**
     * Inverse of flags(c): each bit sets exactly one switch and bits above 256 are ignored, so
     * flags(c, flags(c)) leaves c unchanged.
     */
    static void flags(ModuleConfig.Settings c, int f) {
        c.jobShowJob = (f & 1) != 0;
        c.jobShowLevel = (f & 2) != 0;
        c.jobShowProgress = (f & 4) != 0;
        c.jobShowXP = (f & 8) != 0;
        c.jobShowXPPerHour = (f & 16) != 0;
        c.jobShowMoney = (f & 32) != 0;
        c.jobShowMoneyPerHour = (f & 64) != 0;
        c.jobShowTimeUntilLevelUp = (f & 128) != 0;
        c.jobShowTrackingTime = (f & 256) != 0;
    }

    /**
     * With paused, both the wall-clock lastUpdate and the monotonic base are moved 60 s into the
     * past. The first clock action then lies 127 s and the second 60 s before now, against 97 s
     * and 0 s in the active case. large swaps XP and money for 9e20 and 1e25.
     */
    static JobTracker.Stats sample(boolean paused, boolean large) {
        JobTracker.Stats s = new JobTracker.Stats();
        s.level = 28;
        s.percent = 75;
        s.xp = large ? 9e20 : 144_930;
        s.money = large ? 1e25 : 1_110_000;
        s.lastUpdate = System.currentTimeMillis() - (paused ? 60_000 : 0);
        // The clock uses milliseconds from System.nanoTime, not wall time, so it is shifted
        // separately from lastUpdate.
        long monotonic = System.nanoTime() / 1_000_000L - (paused ? 60_000 : 0);
        s.clock = new ActivityClock();
        s.clock.action(monotonic - (paused ? 67_000 : 97_000), false, 30_000);
        s.clock.action(monotonic, false, 30_000);
        s.sessionXp = large ? 9e20 : 2833.2083333333335;
        s.sessionMoney = large ? 1e25 : 12363.458333333334;
        s.progressEstimator = new LevelProgressEstimator();
        // Three observations at level 28, 30 s apart, end at 75 percent, the same value stored in
        // s.percent above.
        s.progressEstimator.observe(28, 70, 0);
        s.progressEstimator.observe(28, 72, 30_000);
        s.progressEstimator.observe(28, 75, 60_000);
        return s;
    }

    /**
     * Failures surface as AssertionError; reflection errors are wrapped the same way at the end.
     */
    static void run() {
        ModuleConfig.Settings c = ModuleConfig.get();
        // The snapshot is taken before the try, so the outer finally can always restore it even if
        // a check throws early.
        int old = flags(c);
        boolean oldPause = c.jobAutoPause;
        int oldTimeout = c.jobAutoPauseSeconds;
        String oldFont = c.menuFont;
        int oldSpacing = JobTracker.hudSpacing();
        java.util.List<String> oldOrder = JobTracker.hudOrder();
        try {
            // A 30 s auto-pause means the paused sample, whose last activity is 60 s old, lies
            // beyond the timeout, while the active one does not.
            c.jobAutoPause = true;
            c.jobAutoPauseSeconds = 30;
            JobTracker.setHudSpacing(0);
            JobTracker.setHudOrder(JobHudLayout.DEFAULT_ORDER);
            net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
            JobTracker.Stats normalStats = sample(false, false);
            // Masks 0 to 511 cover all 2^9 switch combinations against the same normalStats.
            for (int mask = 0; mask < 512; mask++) {
                flags(c, mask);
                JobHudLayout.Card card = JobTracker.buildHudCard("Gräber", normalStats, font::width);
                JobHudLayout.Input data = card.data();
                // 0x18 is bits 8 and 16 (XP and XP per hour) and 0x60 is bits 32 and 64 (money and
                // money per hour). Each pair yields at most one metric row, so mask 0x28 expects
                // two rows and mask 0x18 expects one.
                boolean xpShown = (mask & 0x18) != 0;
                boolean moneyShown = (mask & 0x60) != 0;
                if (data.metrics().size() != (xpShown ? 1 : 0) + (moneyShown ? 1 : 0)) {
                    throw new AssertionError("Hidden/missing metrics");
                }
                // Progress, ETA and tracking text must be empty exactly when bits 4, 128 and 256
                // respectively are clear.
                if (data.progress().isEmpty() != ((mask & 4) == 0)
                        || data.eta().isEmpty() != ((mask & 128) == 0)
                        || data.tracking().isEmpty() != ((mask & 256) == 0)) {
                    throw new AssertionError("Visibility switches");
                }
                // Even mask 0, with nothing shown, must still give at least MIN_WIDTH by 21.
                if (card.width() < JobHudLayout.MIN_WIDTH || card.height() < 21) {
                    throw new AssertionError("Invalid card bounds");
                }
                for (JobHudLayout.Metric metric : data.metrics()) {
                    // A label plus its value plus 18 px must fit the card width, measured with the
                    // same font the card was built with.
                    if (font.width(metric.label()) + font.width(metric.value()) + 18 > card.width()) {
                        throw new AssertionError("Clipped metric");
                    }
                }
                // Only single-row footers are checked: ETA, tracking and GAP together must fit
                // within the width minus 10.
                if (card.footerRows() == 1 && !data.eta().isEmpty() && !data.tracking().isEmpty()
                        && font.width(data.eta()) + font.width(data.tracking()) + JobHudLayout.GAP > card.width() - 10) {
                    throw new AssertionError("Footer overlap");
                }
            }
            // 511 turns every switch on; this card is the reference for the compactness limit and
            // for the spacing loop below.
            flags(c, 511);
            JobHudLayout.Card normal = JobTracker.buildHudCard("Gräber", normalStats, font::width);
            if (normal.width() > 222 || normal.height() >= 82) {
                throw new AssertionError("Normal HUD not compact: " + normal);
            }

            // A paused card must show "inaktiv" only in its status, never again in its title or
            // tracking text.
            JobHudLayout.Card paused = JobTracker.buildHudCard("Gräber", sample(true, false), font::width);
            if (!paused.data().status().equals("inaktiv")
                    || paused.data().title().contains("inaktiv")
                    || paused.data().tracking().contains("inaktiv")) {
                throw new AssertionError("Duplicate paused state");
            }

            // Huge values must still format as text without "Infinity" and at most 70 characters
            // long.
            JobHudLayout.Card large = JobTracker.buildHudCard("Minenarbeiter", sample(false, true), font::width);
            if (large.data().metrics().stream().anyMatch(row -> row.value().contains("Infinity")
                    || row.value().length() > 70)) {
                throw new AssertionError("Unbounded large-value formatting");
            }
            // NaN must render as the dash placeholder rather than as a number.
            if (!JobTracker.compactHudAmount(Double.NaN).equals("–")) throw new AssertionError("Non-finite display");
            // Building cards must leave the sample statistics untouched.
            if (normalStats.xp != 144_930 || normalStats.money != 1_110_000
                    || normalStats.level != 28 || normalStats.percent != 75) {
                throw new AssertionError("HUD changed statistics");
            }

            // oldFont is restored right after the check and again in finally, in case an assertion
            // throws in between.
            c.menuFont = "lato";
            net.minecraft.client.gui.Font smoothFont = HelperFonts.menu(font);
            JobHudLayout.Card smooth = JobTracker.buildHudCard("Gräber", normalStats, smoothFont::width);
            for (JobHudLayout.Metric metric : smooth.data().metrics()) {
                if (smoothFont.width(metric.label()) + smoothFont.width(metric.value()) + 18 > smooth.width()) {
                    throw new AssertionError("Smooth-font metric clipping");
                }
            }
            c.menuFont = oldFont;

            // The spacing loop runs at spacing 0, 25, 50, 75 and 100 with a custom order. Each
            // card's block ids must follow hudOrder exactly. Height and row height must never drop
            // below the spacing-0 normal card and ROW.
            for (int spacing : new int[]{0, 25, 50, 75, 100}) {
                JobTracker.setHudSpacing(spacing);
                JobTracker.setHudOrder(java.util.List.of("money", "time", "xp", "level"));
                JobHudLayout.Card airy = JobTracker.buildHudCard("Gräber", normalStats, font::width);
                if (!airy.blocks().stream().map(JobHudLayout.Block::id).toList().equals(JobTracker.hudOrder())) {
                    throw new AssertionError("Personal row order not rendered");
                }
                if (airy.height() < normal.height() || airy.rowHeight() < JobHudLayout.ROW) {
                    throw new AssertionError("Density hides/shrinks text");
                }
            }
            // Resets the layout before the JSON check so the later position checks use the default
            // card size.
            JobTracker.setHudSpacing(0);
            JobTracker.setHudOrder(JobHudLayout.DEFAULT_ORDER);
            // The nested class named Saved is found by simple name, and Gson fills it straight
            // from a JSON literal.
            Class<?> saved = java.util.Arrays.stream(JobTracker.class.getDeclaredClasses())
                    .filter(type -> type.getSimpleName().equals("Saved"))
                    .findFirst()
                    .orElseThrow();
            Object json = new com.google.gson.Gson().fromJson(
                    "{\"hudSpacing\":75,\"hudOrder\":[\"money\",\"xp\",\"time\",\"level\"]}", saved);
            java.lang.reflect.Field savedSpacing = saved.getDeclaredField("hudSpacing");
            savedSpacing.setAccessible(true);
            java.lang.reflect.Field savedOrder = saved.getDeclaredField("hudOrder");
            savedOrder.setAccessible(true);
            // The private fields are read reflectively to confirm that spacing 75 and the
            // four-entry order survive deserialization.
            if (savedSpacing.getInt(json) != 75
                    || !savedOrder.get(json).equals(java.util.List.of("money", "xp", "time", "level"))) {
                throw new AssertionError("Personalization JSON round-trip");
            }

            // The editor bounds must match the card's real dimensions and
            // clamp the position to the screen.
            java.lang.reflect.Field hudX = JobTracker.class.getDeclaredField("hudX");
            // The static HUD position is saved so the inner finally can restore it after the clamp
            // checks move it.
            java.lang.reflect.Field hudY = JobTracker.class.getDeclaredField("hudY");
            hudX.setAccessible(true);
            hudY.setAccessible(true);
            double originalX = hudX.getDouble(null);
            double originalY = hudY.getDouble(null);
            try {
                // A position far beyond a 1280 by 720 screen must clamp so that the card's right
                // and bottom edges land exactly on the screen edges.
                JobTracker.setHudPosition(10_000, 10_000, 1280, 720);
                if (JobTracker.hudLeft(1280) + JobTracker.hudWidth() != 1280
                        || JobTracker.hudTop(720) + JobTracker.hudHeight() != 720) {
                    throw new AssertionError("Editor bounds differ from card bounds");
                }
                // Negative coordinates must clamp to 0 on both axes.
                JobTracker.setHudPosition(-100, -100, 1280, 720);
                if (JobTracker.hudLeft(1280) != 0 || JobTracker.hudTop(720) != 0) {
                    throw new AssertionError("Position clamp");
                }
            } finally {
                hudX.setDouble(null, originalX);
                hudY.setDouble(null, originalY);
            }
            // The summary is printed only after every check above has passed.
            System.out.println("OP-HELPER COMPACT HUD CHECK PASSED: 512 visibility combinations, spacing 0–100, reorder, settings JSON, Minecraft/smooth font metrics, active/paused, large values, editor bounds, unchanged statistics; sample "
                    + normal.width() + "x" + normal.height());
        } catch (ReflectiveOperationException exception) {
            // Reflection failures are wrapped so the caller sees a single failure type.
            throw new AssertionError("HUD position fixtures", exception);
        } finally {
            // Restores every saved switch, the auto-pause settings, the font and the layout,
            // whether the checks passed or threw.
            flags(c, old);
            c.jobAutoPause = oldPause;
            c.jobAutoPauseSeconds = oldTimeout;
            c.menuFont = oldFont;
            JobTracker.setHudSpacing(oldSpacing);
            JobTracker.setHudOrder(oldOrder);
        }
    }

}
