/*
 * Drives a screenshot smoke test from client tick events: initialize registers a start hook that
 * arms a ten-minute deadline, plus a tick handler that does the work. The handler waits for
 * loading overlays and creates a fresh local world once. Then, every 20 ticks, it runs the data
 * checks, screenshots the screen opened on the previous cycle and opens the next SCREENS entry.
 * After the last entry it waits for pending screenshot writes, fails if any write failed,
 * optionally waits for the REI checks, and then stops the client. All progress lives in static
 * fields shared by these steps.
 */
package de.syrebex.helper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

/**
 * Runs only when the syrebex.helper.smokeTest system property is true. It opens every SCREENS
 * entry in order, screenshots each one, and stops the client once all pending writes have
 * finished.
 */
public final class DevelopmentSmokeTest {
    /**
     * Set by the client-start hook; ticks before that, and after a pass clears it, return at once
     * so nothing runs while the client shuts down.
     */
    private static boolean started;
    /**
     * Wall-clock limit in milliseconds, set to start time plus 600,000 ms, which gives ten minutes
     * for the whole run.
     */
    private static long deadline;
    /**
     * Index of the SCREENS entry currently open; -1 means the data checks have not run and no
     * screen is open yet, and values at or past the size mean every entry has been shown.
     */
    private static int step = -1;
    /**
     * Counts ticks spent in a world since the last cycle and is reset to 0 each time it reaches
     * 20.
     */
    private static int ticks;
    /**
     * Screenshot writes started but not finished; atomic because the callback that decrements it
     * may run after the tick that started it.
     */
    private static final AtomicInteger screenshots = new AtomicInteger();
    /**
     * Set by any screenshot callback whose write threw, and read only after all pending writes
     * have finished.
     */
    private static boolean failed;
    /**
     * Keeps createFreshLevel from being called again on the ticks while the new world is still
     * loading.
     */
    private static boolean worldRequested;

    /**
     * Each supplier builds its screen only when its step comes, so constructors run with the world
     * loaded and side effects inside a supplier happen in list order. Entries repeat a type with
     * other arguments to cover its pages, modes and fixture data, and a step's screenshot is named
     * after the class of the screen open at that moment.
     */
    private static final List<Supplier<Screen>> SCREENS = List.of(
            () -> new BrshOpScreen(null),
            () -> new PersonalizationScreen(null),
            () -> new ModuleSettingsScreen(null),
            () -> new JobTrackerScreen(null),
            () -> new TrackerResetScreen(null),
            () -> new HelperStatusScreen(null),
            () -> new ServerMenuScreen(null),
            () -> new SignSearchScreen(null),
            () -> new MarketScreen(null),
            () -> new AuctionScreen(null),
            () -> new InventoryButtonsScreen(null),
            () -> new WarningSettingsScreen(null),
            () -> new ExchangeRateScreen(null),
            () -> new JobTrackerEditorScreen(null),
            () -> new RtpScreen(null, "Farmwelt1"),
            () -> new JobOptionsScreen(null),
            DevelopmentSlotPreview::new,
            () -> new JobOptionsScreen(null, 1),
            () -> new JobOptionsScreen(null, 2),
            () -> new ModuleSettingsScreen(null, 1),
            () -> new ModuleSettingsScreen(null, 2),
            () -> new ShopPricesScreen(null),
            () -> new ShopPricesScreen(null, List.of(
                    new ShopPriceRepository.Quote("smoke-test", "test", "minecraft:diamond", "Diamant", "Shop Vorschau", 64, 128D, 64D, System.currentTimeMillis()),
                    new ShopPriceRepository.Quote("smoke-test", "test2", "minecraft:paper", "Holzbündel", "Shop Vorschau", 16, 12500D, null, System.currentTimeMillis()))),
            () -> new ModuleSettingsScreen(null, 3),
            () -> new ShardOptionsScreen(null),
            DevelopmentRatesPreview::new,
            () -> new RtpScreen(null, "Nether3"),
            () -> new RtpScreen(null, "End"),
            () -> new RtpSettingsScreen(null),
            () -> new CatalogScreen(null),
            () -> new CatalogScreen(null, List.of(CatalogParser.parse("""
                    {"internalname":"fixture","displayname":"Test-Diamant","material":"DIAMOND","category":"Test","lore":["Nur eine Vorschau"]}"""))),
            () -> new DevelopmentSlotPreview(false),
            () -> new AbcPricesScreen(null),
            DevelopmentExchangerPreview::new,
            () -> new DevelopmentChestPreview(false),
            () -> new DevelopmentChestPreview(true),
            DevelopmentBackpackPreview::new,
            DevelopmentFontPreview::new,
            () -> new AccessibilityScreen(null),
            () -> new ColorPickerScreen(null),
            DevelopmentChestOverlapPreview::new,
            () -> new LanguageScreen(null, true),
            () -> {
                // The language change persists for every later entry until another supplier
                // changes it, so this BrshOpScreen and the PersonalizationScreen and
                // ColorPickerScreen after it render in this language.
                ModuleConfig.get().uiLanguage = "es";
                return new BrshOpScreen(null);
            },
            () -> new PersonalizationScreen(null),
            () -> new ColorPickerScreen(null),
            () -> {
                // Applies to this screen and to the ModuleSettingsScreen that follows.
                ModuleConfig.get().uiLanguage = "fr";
                return new BrshOpScreen(null);
            },
            () -> new ModuleSettingsScreen(null),
            () -> {
                // Switches back for this confirmation prompt and all remaining entries; the next
                // entry passes a nanoTime value lying CommandProtection.VALID_NANOS plus one
                // second in the past.
                ModuleConfig.get().uiLanguage = "de";
                return new CommandConfirmScreen(accepted -> {}, UiText.literal("Item wirklich umbenennen?"), Component.literal("Item: Test-Diamant\n/rename &bTest Name\n").append(UiText.literal("Bestätigung gilt 20 Sekunden.")));
            },
            () -> new CommandConfirmScreen(accepted -> {}, UiText.literal("Item wirklich umbenennen?"), Component.literal("Test: abgelaufen"), System.nanoTime() - CommandProtection.VALID_NANOS - 1_000_000_000L),
            () -> new DevelopmentBackpackPreview(5),
            () -> new DevelopmentJobHudPreview(false, false),
            () -> new DevelopmentJobHudPreview(true, false),
            () -> new DevelopmentJobHudPreview(false, true),
            () -> new DevelopmentJobHudPreview(false, false, true),
            () -> new ShardHudEditorScreen(null),
            () -> new DevelopmentRatesPreview(true),
            () -> new ToolGuardScreen(null),
            () -> {
                // The rule is given only a name, so the editor opens with a prefilled rule; the
                // next entry shows the same rule with the extra true flag.
                var rule = new ToolGuardConfig.Rule();
                rule.name = "Diamantspitzhacke";
                return new ToolGuardScreen(null, rule);
            },
            () -> {
                var rule = new ToolGuardConfig.Rule();
                rule.name = "Diamantspitzhacke";
                return new ToolGuardScreen(null, rule, true);
            },
            () -> new ToolGuardScreen(null, 1, 0),
            () -> new ToolGuardScreen(null, 2, 0),
            () -> new ToolGuardScreen(null, 3, 0),
            () -> new ToolGuardScreen(null, 3, 1),
            () -> new ToolGuardScreen(null, 3, 2),
            () -> new ProtectionWidgetEditor(null),
            DevelopmentProtectionPreview::new,
            () -> new GuardItemPicker(null, item -> {}),
            () -> new DevelopmentChestSearchPreview(false, false),
            () -> new DevelopmentChestSearchPreview(true, false),
            () -> new DevelopmentChestSearchPreview(false, true),
            DevelopmentAuctionSearchPreview::new
    );

    private DevelopmentSmokeTest() {
    }

    /**
     * Registers nothing unless Boolean.getBoolean reads the property as exactly true, so normal
     * launches add no tick handler.
     */
    public static void initialize() {
        if (!Boolean.getBoolean("syrebex.helper.smokeTest")) {
            return;
        }
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            started = true;
            // The deadline starts at client start rather than at initialize, so mod loading does
            // not count against the ten minutes.
            deadline = System.currentTimeMillis() + 600_000L;
        });
        ClientTickEvents.END_CLIENT_TICK.register(DevelopmentSmokeTest::tick);
    }

    private static void tick(Minecraft client) {
        if (!started) {
            return;
        }
        // Throws from the tick handler instead of stopping the client, so a stuck run ends with
        // this message.
        if (System.currentTimeMillis() > deadline) {
            throw new IllegalStateException("OP-HELPER SMOKE TEST TIMEOUT");
        }
        // Waits while a loading overlay is shown, so screens are neither opened nor captured
        // underneath it.
        if (client.gui.overlay() != null) {
            return;
        }
        // With no world yet, the tick requests one once and returns; screen steps begin only after
        // both level and player exist.
        if (client.level == null || client.player == null) {
            if (!worldRequested) {
                worldRequested = true;
                var settings = new LevelSettings(
                        "OP-Helper Port Test",
                        GameType.SURVIVAL,
                        new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                        false,
                        WorldDataConfiguration.DEFAULT);
                // A random UUID in the folder name gives every run a new save; the options use
                // seed 42 with no structures or bonus chest, plus the test world dimensions.
                client.createWorldOpenFlows().createFreshLevel(
                        "ophelper-port-test-" + UUID.randomUUID(),
                        settings,
                        new WorldOptions(42L, false, false),
                        WorldPresets::createTestWorldDimensions,
                        null);
                System.out.println("OP-HELPER SMOKE: isolated local test world requested");
            }
            return;
        }
        // The pre-increment lets the body run on every 20th tick in a world, giving each opened
        // screen 20 ticks to initialize and render before capture.
        if (++ticks < 20) {
            return;
        }
        ticks = 0;

        // Runs exactly once, on the first cycle, before any screen is opened.
        if (step == -1) {
            DevelopmentDataChecks.run();
        }
        // Captures the screen opened on the previous cycle; step 3 with a JobTrackerScreen open
        // gives smoke-screenshots/03-JobTrackerScreen.png under the game directory, and indices of
        // 100 or more get three digits.
        if (step >= 0 && step < SCREENS.size()) {
            Path path = client.gameDirectory.toPath()
                    .resolve("smoke-screenshots")
                    .resolve(String.format("%02d-%s.png", step, client.gui.screen().getClass().getSimpleName()));
            // Incremented before the asynchronous callback, so the check of screenshots below cannot
            // read zero while a write is still pending.
            screenshots.incrementAndGet();
            // The callback closes the image and decrements the counter in finally, so a failed
            // write still counts as finished and only sets failed.
            Screenshot.takeScreenshot(client.gameRenderer.mainRenderTarget(), image -> {
                try {
                    Files.createDirectories(path.getParent());
                    image.writeToFile(path);
                    System.out.println("OP-HELPER SMOKE SCREEN: " + path);
                } catch (Exception failure) {
                    failed = true;
                    failure.printStackTrace();
                } finally {
                    image.close();
                    screenshots.decrementAndGet();
                }
            });
        }

        // Opens the next entry and ends the cycle; once step passes the last index it keeps
        // incrementing each cycle while the end checks below wait.
        if (++step < SCREENS.size()) {
            client.gui.setScreen(SCREENS.get(step).get());
            return;
        }
        // Waits for every screenshot write, including the last one started this cycle, before
        // judging the run.
        if (screenshots.get() != 0) {
            return;
        }
        if (failed) {
            throw new IllegalStateException("OP-HELPER SMOKE TEST FAILED");
        }
        // With the REI property set, the pass is held back until DevelopmentReiChecks.tick returns
        // true, and it is retried once per 20-tick cycle.
        if (Boolean.getBoolean("syrebex.helper.reiSmokeTest") && !DevelopmentReiChecks.tick()) {
            return;
        }
        System.out.println("OP-HELPER SMOKE TEST PASSED: " + SCREENS.size() + " screens initialized and rendered");
        // Clearing started keeps later ticks away from this logic while the client stops.
        started = false;
        client.stop();
    }
}
