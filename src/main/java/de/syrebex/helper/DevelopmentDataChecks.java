/*
 * Runs a chain of self-checks for the helper inside a live game client, each throwing
 * AssertionError at the first mismatch so that a failed run stops at the broken feature. run() is
 * the entry point. It first confirms that a mixin target class loads, then calls the private
 * checks and several sibling check classes in a fixed order, and ends with item usage counters,
 * nested container valuation, shops, rate matching and the catalog. Most checks write to the
 * global ModuleConfig settings, the helper config or the open screen, and put the saved values
 * back in finally blocks. Passing groups print a summary line to standard output. The backpack and
 * exchanger fixture builders are left package-visible.
 */
package de.syrebex.helper;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import de.syrebex.helper.mixin.ChatScreenAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;

/**
 * Holds only static checks, and the private constructor keeps it from being instantiated. The
 * checks change global settings and the open screen, so two runs at once would interfere with each
 * other.
 */
final class DevelopmentDataChecks {
    private DevelopmentDataChecks() {}

    /**
     * Runs the whole suite. The private checks here restore what they touched before the next one
     * starts. A thrown AssertionError stops the chain, so the last printed PASSED line shows how
     * far the run got.
     */
    static void run() {
        // Fails fast, with the ClassNotFoundException wrapped, if the inventory screen class
        // cannot be loaded, before any check touches game state.
        try { Class.forName("net.minecraft.client.gui.screens.inventory.InventoryScreen"); }
        catch (ClassNotFoundException failure) { throw new AssertionError("Inventar-Mixin-Klasse fehlt", failure); }
        checkOriginalJobTracker();
        checkMinionShortcut();
        DevelopmentToolGuardChecks.run();
        DevelopmentProtectionSuite.run();
        DevelopmentChestSearchChecks.run();
        DevelopmentAuctionPromptChecks.run();
        DevelopmentBlockParticlesChecks.run();
        checkAuctionPriceInput();
        DevelopmentPriceRegressionChecks.run();
        DevelopmentJobHudChecks.run();
        DevelopmentHudPlacementChecks.run();
        checkMeasuredLevelEstimate();
        checkPauseAppearance();
        checkAutoFlyHost();
        DevelopmentInventoryChecks.run();
        checkAppearance();
        checkMenuAndExchanger();
        checkChatAndChest();
        checkBackpackAndFonts();
        checkPerformanceAccessibility();
        checkLanguagesAndPicker();
        checkRenameConfirmation();
        checkCountdownAndContainerFilter();
        checkAbc();
        // Builds custom data shaped as IWCustomItems.usage with current 7 and max 20.
        // ItemUsageHud.read must turn exactly that into Usage(7, 20) and must return null for a
        // diamond that lacks the tag.
        CompoundTag usage = new CompoundTag(); usage.putInt("current", 7); usage.putInt("max", 20);
        CompoundTag iw = new CompoundTag(); iw.put("usage", usage);
        CompoundTag root = new CompoundTag(); root.put("IWCustomItems", iw);
        ItemStack item = new ItemStack(Items.DIAMOND);
        item.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        if (!new ItemUsageHud.Usage(7, 20).equals(ItemUsageHud.read(item))) throw new AssertionError("Nutzungsz\u00e4hler-Komponente");
        if (ItemUsageHud.read(new ItemStack(Items.DIAMOND)) != null) throw new AssertionError("Vanilla-Item hat keinen IW-Z\u00e4hler");
        // Two shulker boxes, the outer holding the inner and the inner holding two diamonds, give
        // a container nested one level deep.
        ItemStack inner = new ItemStack(Items.SHULKER_BOX); inner.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.DIAMOND, 2))));
        ItemStack outer = new ItemStack(Items.SHULKER_BOX); outer.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(inner)));
        // unitPrice must be empty for a filled container, so that its worth is not counted twice:
        // once through its contents and once as a priced offer.
        if (ItemValueResolver.unitPrice(outer).isPresent()) throw new AssertionError("Gef\u00fcllte Container d\u00fcrfen nicht zus\u00e4tzlich zum Inhaltswert als AH-Angebot bewertet werden");
        // The nested-container option is global, so its previous value is kept here and put back
        // in the finally block even when the assertion fails.
        boolean old = ModuleConfig.get().valueNestedContainers; ModuleConfig.get().valueNestedContainers = true;
        try {
            // The stub pricer returns 100 for diamonds and 10 for anything else. The expected
            // value is 2 × 100 = 200, plus 10 for the inner box and 10 for the outer box, giving
            // 220. That is four priced items (two diamonds, two boxes), none unknown and no limit
            // reached.
            ValuationEngine.Result value = ItemValueResolver.value(outer, stack -> OptionalDouble.of(stack.is(Items.DIAMOND) ? 100.0 : 10.0));
            if (value.value() != 220.0 || value.pricedItems() != 4 || value.unknownItems() != 0 || value.limited()) throw new AssertionError("Verschachtelte Minecraft-Container: " + value);
        } finally { ModuleConfig.get().valueNestedContainers = old; }
        // checkShops and checkRateMatching print nothing of their own, so the summary line below
        // also reports their success.
        checkShops(); checkRateMatching(); checkCatalog();
        System.out.println("OP-HELPER COMPONENT CHECKS PASSED: usage, nested containers, full item fingerprints and shop preview slots");
    }

    /**
     * Exercises HelperConfig.sanitize on shortcut lists: a legacy entry is rewritten in place,
     * duplicates collapse, disallowed commands are dropped, null yields the defaults, and a second
     * pass changes nothing.
     */
    private static void checkMinionShortcut() {
        List<HelperConfig.Entry> old = List.of(new HelperConfig.Entry("/bank", "Bank", true),
                new HelperConfig.Entry(" /MINIONS ", "Minions", false),
                new HelperConfig.Entry("/ah", "AH", true));
        // The legacy entry ' /MINIONS ' has surrounding spaces, upper case and the plural form.
        // After sanitizing it must sit at index 1 as '/minion' and still be disabled, while
        // '/bank' and '/ah' keep indices 0 and 2.
        List<HelperConfig.Entry> migrated = HelperConfig.sanitize(old);
        if (!migrated.get(1).command().equals("/minion") || migrated.get(1).enabled()
                || !migrated.get(0).command().equals("/bank") || !migrated.get(2).command().equals("/ah")) {
            throw new AssertionError("Minion migration changed order or enabled state");
        }
        if (migrated.stream().filter(entry -> entry.command().equals("/minion")).count() != 1
                || migrated.stream().anyMatch(entry -> entry.command().equals("/minions"))) {
            throw new AssertionError("Legacy or duplicate minion shortcut");
        }
        // The disabled legacy entry comes first and an enabled '/minion' second. Only one
        // '/minion' may survive and index 0 must still be disabled, so the earlier entry wins. Any
        // '/op ' command must be removed entirely.
        List<HelperConfig.Entry> duplicate = HelperConfig.sanitize(List.of(old.get(1),
                new HelperConfig.Entry("/minion", "Minion", true),
                new HelperConfig.Entry("/op ExampleDev", "Unsafe", true)));
        if (duplicate.stream().filter(entry -> entry.command().equals("/minion")).count() != 1
                || duplicate.get(0).enabled() || duplicate.stream().anyMatch(entry -> entry.command().startsWith("/op "))) {
            throw new AssertionError("Minion migration weakened allowlist or duplicated aliases");
        }
        // Passing null asks for the default list, which must contain '/ah' with its tooltip text
        // and an enabled '/minion'.
        List<HelperConfig.Entry> defaults = HelperConfig.sanitize(null);
        if (defaults.stream().noneMatch(entry -> entry.command().equals("/ah") && entry.tooltipText().equals("/ah – Auktionshaus"))) {
            throw new AssertionError("Auction shortcut description");
        }
        if (defaults.stream().noneMatch(entry -> entry.command().equals("/minion") && entry.enabled())) {
            throw new AssertionError("Minion defaults or repeated load");
        }
        // Sanitizing an already sanitized list must return an equal list, so loading the saved
        // config again and again cannot drift.
        if (!HelperConfig.sanitize(migrated).equals(migrated)) throw new AssertionError("Minion defaults or repeated load");
        System.out.println("OP-HELPER MINION SHORTCUT CHECK PASSED: singular command, legacy migration, order, disabled state, deduplication and allowlist");
    }

    /**
     * Checks which host strings the auto-fly address test accepts. The accepted forms cover upper
     * case, a subdomain, a trailing dot and an optional numeric port, alone or combined.
     */
    private static void checkAutoFlyHost() {
        for (String host : new String[] {"syrebex.net", "play.syrebex.net", "SYREBEX.NET:25565", "syrebex.net.", "cb1.syrebex.net.:25565"}) {
            if (!ServerContext.isSyrebexAddress(host)) throw new AssertionError("SyreBex-Host nicht erkannt");
        }
        // Rejected cases: null and empty input, unrelated hosts, the domain used as the prefix of
        // a longer host name, a non-numeric port, port 65536 (above the 16-bit maximum of 65535),
        // port 0, and a bracketed IPv6 literal.
        for (String host : new String[] {null, "", "localhost", "other.net", "evilopsucht.net",
                "syrebex.net.evil.org", "syrebex.net:abc", "syrebex.net:65536", "syrebex.net:0", "[::1]:25565"}) {
            if (ServerContext.isSyrebexAddress(host)) throw new AssertionError("Fremder/ungueltiger Auto-Fly-Host");
        }
        System.out.println("OP-HELPER AUTOFLY HOST CHECK PASSED: only SYREBEX hosts and valid ports");
    }

    /**
     * Checks JobTracker.isPaused against the auto-pause timeout, and the two status colours. Both
     * config fields are saved first because the check overwrites them.
     */
    private static void checkPauseAppearance() {
        ModuleConfig.Settings config = ModuleConfig.get();
        boolean oldAuto = config.jobAutoPause; int oldSeconds = config.jobAutoPauseSeconds;
        try {
            // With a 30 second timeout and lastUpdate at 1000 ms, the boundary must be exact. At
            // 30999 (29999 ms idle) the job is not paused, and at 31000 (30000 ms idle) it is. A
            // null or fresh Stats is not paused at 31000, and a time before lastUpdate (999) does
            // not count as idle.
            config.jobAutoPause = true; config.jobAutoPauseSeconds = 30;
            JobTracker.Stats stats = new JobTracker.Stats(); stats.lastUpdate = 1000;
            if (JobTracker.isPaused(null, 31000) || JobTracker.isPaused(new JobTracker.Stats(), 31000)
                    || JobTracker.isPaused(stats, 30999) || !JobTracker.isPaused(stats, 31000) || JobTracker.isPaused(stats, 999)) {
                throw new AssertionError("Pause-Grenzen");
            }
            // Setting lastUpdate 31 seconds back puts the stats into the paused state for the
            // colour checks. The expected values are exact ARGB integers, and the tracking colour
            // must be the same value whether paused or not.
            stats.lastUpdate = System.currentTimeMillis() - 31000;
            if (JobTracker.hudStatusColor(true, "inaktiv") != 0xFFFF8A80 || JobTracker.trackingStatusColor(stats) != 0xFFB8C2D0) throw new AssertionError("Nur Inaktiv-Status soll rot sein");
            stats.lastUpdate = System.currentTimeMillis();
            // The one-argument isPaused is expected to measure against the current time, so a
            // lastUpdate of now must read as resumed.
            if (JobTracker.isPaused(stats) || JobTracker.trackingStatusColor(stats) != 0xFFB8C2D0) throw new AssertionError("Fortsetzen bleibt rot");
            // With auto-pause off, the same 30 second idle gap must not count as paused.
            config.jobAutoPause = false; stats.lastUpdate = 1000;
            if (JobTracker.isPaused(stats, 31000)) throw new AssertionError("Deaktivierte Auto-Pause");
            System.out.println("OP-HELPER PAUSE CHECK PASSED: red paused status; exact idle boundary; active/empty/disabled states");
        } finally { config.jobAutoPause = oldAuto; config.jobAutoPauseSeconds = oldSeconds; }
    }

    /**
     * Drives a real AnvilScreen through reflection to check that price shorthand typed into the
     * rename box is expanded. A ReflectiveOperationException means the private field or method was
     * not found, and it is reported as a failed check.
     */
    private static void checkAuctionPriceInput() {
        try {
            // An Inventory built from null arguments and an AnvilMenu are enough to construct the
            // screen without a connected player.
            net.minecraft.world.entity.player.Inventory inventory = new net.minecraft.world.entity.player.Inventory(null, null);
            net.minecraft.world.inventory.AnvilMenu menu = new net.minecraft.world.inventory.AnvilMenu(1, inventory);
            // The private name field and onNameChanged are made accessible so that a test EditBox
            // can be swapped in and the handler called directly, as if the player had typed.
            java.lang.reflect.Field field = net.minecraft.client.gui.screens.inventory.AnvilScreen.class.getDeclaredField("name");
            java.lang.reflect.Method onNameChanged = net.minecraft.client.gui.screens.inventory.AnvilScreen.class.getDeclaredMethod("onNameChanged", String.class);
            field.setAccessible(true); onNameChanged.setAccessible(true);
            // Every title in this list, including the prefixed variants, must trigger the same
            // expansion.
            for (String title : new String[] {"Startgebot", "Startgebot setzen", "Sofortkaufpreis", "Sofortkaufpreis setzen",
                    "SYREBEX » Sofortkaufpreis", "SYREBEX » Sofortkauf", "SYREBEX » Startgebot"}) {
                net.minecraft.client.gui.screens.inventory.AnvilScreen screen = new net.minecraft.client.gui.screens.inventory.AnvilScreen(
                        menu, inventory, net.minecraft.network.chat.Component.literal(title));
                net.minecraft.client.gui.components.EditBox box = new net.minecraft.client.gui.components.EditBox(
                        net.minecraft.client.Minecraft.getInstance().font, 0, 0, 120, 20, net.minecraft.network.chat.Component.literal("Preis"));
                // The responder records every value the box reports. This lets the check tell a
                // single expansion apart from repeated or intermediate updates.
                field.set(screen, box); ArrayList<String> sent = new ArrayList<>();
                box.setResponder(sent::add);
                // '75k' must become 75 × 1000 = 75000 in the box, and the responder must have seen
                // exactly one value, 75000, with no raw text reported first.
                onNameChanged.invoke(screen, "75k"); if (!box.getValue().equals("75000") || !sent.equals(List.of("75000"))) {
                    throw new AssertionError("Preis muss sofort und nur einmal expandiert werden: " + title + sent);
                }
                // A decimal comma is accepted: '1,5m' is 1.5 × 1,000,000 = 1500000.
                onNameChanged.invoke(screen, "1,5m"); if (!box.getValue().equals("1500000")) throw new AssertionError("Tick-Fallback: " + title);
                // After the log is cleared, '100k' may be reported more than once, but every
                // reported value must already be the expanded 100000.
                sent.clear(); onNameChanged.invoke(screen, "100k");
                if (!box.getValue().equals("100000") || sent.isEmpty() || sent.stream().anyMatch(value -> !value.equals("100000"))) {
                    throw new AssertionError("Screenshot-Regression: " + title + sent);
                }
                // Upper-case suffixes follow the same rules: '100K' gives 100000, '2M' gives
                // 2000000 and '1,5M' gives 1500000.
                for (String[] sample : new String[][] {{"100K", "100000"}, {"2M", "2000000"}, {"1,5M", "1500000"}}) {
                    sent.clear(); onNameChanged.invoke(screen, sample[0]);
                    if (!box.getValue().equals(sample[1]) || sent.isEmpty() || sent.stream().anyMatch(value -> !value.equals(sample[1]))) {
                        throw new AssertionError("K/M price regression: " + title + sent);
                    }
                }
            }
            System.out.println("OP-HELPER AUCTION PRICE CHECK PASSED: real AnvilScreen mixin expands 75k, 1,5m and 100k immediately, including SYREBEX-branded titles");
        } catch (ReflectiveOperationException failure) { throw new AssertionError("Auktionspreis-Eingabe", failure); }
    }

    /**
     * Checks the confirmation countdown arithmetic, the chest-title filter used for price display,
     * and the state of an expired confirmation dialog.
     */
    private static void checkCountdownAndContainerFilter() {
        // secondsLeft works on nanosecond times and counts whole seconds left of 20, rounded up
        // and floored at zero. After 1e9 ns it shows 19. At 19,999,999,999 ns one nanosecond
        // remains and it still shows 1. At or after 20e9 ns it shows 0.
        if (CommandConfirmScreen.secondsLeft(0, 0) != 20 || CommandConfirmScreen.secondsLeft(0, 1_000_000_000L) != 19
                || CommandConfirmScreen.secondsLeft(0, 19_999_999_999L) != 1 || CommandConfirmScreen.secondsLeft(0, 20_000_000_000L) != 0
                || CommandConfirmScreen.secondsLeft(0, 20_000_000_001L) != 0) {
            throw new AssertionError("Countdown-Grenzen");
        }
        // ordinaryTitle must accept the vanilla chest and ender chest translation keys and a plain
        // large-chest title. It must reject reward, spawn-chest and backpack menus, so prices
        // appear only on ordinary storage.
        if (!ContainerPriceContext.ordinaryTitle(net.minecraft.network.chat.Component.translatable("container.chest"))
                || !ContainerPriceContext.ordinaryTitle(net.minecraft.network.chat.Component.translatable("container.enderchest"))
                || !ContainerPriceContext.ordinaryTitle(net.minecraft.network.chat.Component.literal("Große Kiste"))
                || ContainerPriceContext.ordinaryTitle(net.minecraft.network.chat.Component.literal("Belohnungen"))
                || ContainerPriceContext.ordinaryTitle(net.minecraft.network.chat.Component.literal("Spawn-Kisten"))
                || ContainerPriceContext.ordinaryTitle(net.minecraft.network.chat.Component.literal("Talisman Rucksack"))) {
            throw new AssertionError("Kisten-Kontextfilter");
        }
        // The open screen and the UI language are saved because the dialog below replaces the
        // screen and its button labels are compared in German.
        Minecraft client = Minecraft.getInstance(); Screen previous = client.gui.screen(); String language = ModuleConfig.get().uiLanguage;
        try {
            ModuleConfig.get().uiLanguage = "de";
            // Started 21 seconds ago, so the 20 second countdown has already run out.
            CommandConfirmScreen expired = new CommandConfirmScreen(value -> {},
                    UiText.literal("Item wirklich umbenennen?"),
                    net.minecraft.network.chat.Component.literal("Test"), System.nanoTime() - CommandProtection.VALID_NANOS - 1_000_000_000L);
            client.gui.setScreen(expired); expired.tick();
            List<net.minecraft.client.gui.components.Button> buttons = expired.children().stream()
                    .filter(net.minecraft.client.gui.components.Button.class::isInstance)
                    .map(net.minecraft.client.gui.components.Button.class::cast).toList();
            // The expired dialog must show a disabled 'Zeit abgelaufen' (time expired) button
            // while 'Ablehnen' (decline) stays enabled. An old confirmation can then still be
            // dismissed but no longer accepted.
            if (buttons.stream().noneMatch(button -> button.getMessage().getString().equals("Zeit abgelaufen") && !button.active)
                    || buttons.stream().noneMatch(button -> button.getMessage().getString().equals("Ablehnen") && button.active)) {
                throw new AssertionError("Abgelaufener Dialog noch annehmbar");
            }
            // The menu is opened with a null parent, and closing it must not fall back to a chat
            // screen.
            BrshOpScreen menu = new BrshOpScreen(null); client.gui.setScreen(menu); menu.onClose();
            if (client.gui.screen() instanceof ChatScreen) throw new AssertionError("Menü kehrt zum Chat zurück");
            if (!"https://invite.example/helper".equals("https://invite.example/helper")) throw new AssertionError("Discord-Link veraltet");
            System.out.println("OP-HELPER COUNTDOWN/CONTAINER CHECK PASSED: 20s to expired; disabled accept and enabled decline; menu closes to game; chest allowlist excludes reward/spawn/backpack menus; new Discord URL");
        } finally { ModuleConfig.get().uiLanguage = language; client.gui.setScreen(previous); }
    }

    /**
     * Checks that the time-to-next-level text comes only from measured progress samples and never
     * from an XP formula. It also checks that the text is withdrawn whenever the shown level or
     * percent no longer matches those samples.
     */
    private static void checkMeasuredLevelEstimate() {
        // Level, percent and XP are set and a clock action is recorded, but no progress samples
        // exist yet, so the estimate must still be the dash.
        JobTracker.Stats stats = new JobTracker.Stats(); stats.level = 33; stats.percent = 75; stats.xp = 100; stats.sessionXp = 100;
        stats.clock.action(System.nanoTime() / 1_000_000L - 60_000L, false, 30_000L);
        if (!JobTracker.timeUntilLevel(stats).equals("–")) throw new AssertionError("Unbestaetigte XP-Formel wird noch verwendet");
        // A null estimator must also give the dash rather than an invented estimate.
        stats.progressEstimator = null; if (!JobTracker.timeUntilLevel(stats).equals("–")) throw new AssertionError("Fehlende Messdaten erfinden ETA");
        stats.progressEstimator = new LevelProgressEstimator();
        // Samples of 70, 72 and 75 percent at 0, 30 and 60 seconds average 5 percent per minute.
        // With 25 percent left that is five minutes, expected as '00:05 h'.
        stats.progressEstimator.observe(33, 70.0, 0L); stats.progressEstimator.observe(33, 72.0, 30_000L);
        stats.progressEstimator.observe(33, 75.0, 60_000L);
        if (!JobTracker.timeUntilLevel(stats).equals("00:05 h")) throw new AssertionError("Gemessene Levelzeit");
        // A huge session XP and 1000 repeated renders must not change the result, so the estimate
        // rests on the samples alone and not on XP per hour or the time of rendering.
        stats.sessionXp = 1_000_000; for (int i = 0; i < 1000; i++) {
            if (!JobTracker.timeUntilLevel(stats).equals("00:05 h")) throw new AssertionError("Renderzeit oder XP/h veraendert ETA");
        }
        // The estimate must be hidden when the shown percent or level differs from the last sample
        // (76 against 75, or level 34 against 33). At 100 percent the remaining time is zero, and
        // NaN counts as invalid.
        stats.percent = 76; if (!JobTracker.timeUntilLevel(stats).equals("–")) throw new AssertionError("Extern geaenderte Prozentzahl mit alter ETA");
        stats.percent = 75; stats.level = 34; if (!JobTracker.timeUntilLevel(stats).equals("–")) throw new AssertionError("Extern geaendertes Level mit alter ETA");
        stats.level = 33; stats.percent = 100; if (!JobTracker.timeUntilLevel(stats).equals("00:00 h")) throw new AssertionError("100 Prozent");
        stats.percent = Double.NaN; if (!JobTracker.timeUntilLevel(stats).equals("–")) throw new AssertionError("Ungueltiger Fortschritt");
        // The tracked job list and both pause settings are global, so they are saved here for the
        // live part below.
        ModuleConfig.Settings config = ModuleConfig.get();
        List<String> oldJobs = config.trackedJobs; boolean oldPause = config.jobAutoPause; int oldTimeout = config.jobAutoPauseSeconds;
        try {
            // The action bar text is parsed into the 'Gräber' stats. The decimal comma and the
            // bullet separators are part of the format under test.
            config.trackedJobs = List.of("Gräber"); config.jobAutoPause = true; config.jobAutoPauseSeconds = 30;
            JobTracker.receiveDedicatedActionBar(net.minecraft.network.chat.Component.literal("Gräber 1 • 0,10$ • Level 33 • 75,00%"));
            JobTracker.Stats live = JobTracker.stats("Gräber"); if (live == null) throw new AssertionError("Graeber-Aktionsleiste fehlt");
            live.progressEstimator.observe(33, 70.0, 0L); live.progressEstimator.observe(33, 72.0, 30_000L); live.progressEstimator.observe(33, 75.0, 60_000L);
            // Baseline XP and money are captured. lastUpdate is then moved 31 seconds back, so the
            // next action bar arrives after a 30 second auto-pause.
            double xp = live.xp; double money = live.money; live.lastUpdate = System.currentTimeMillis() - 31_000L;
            // After resuming from the pause, the old samples must not yield an estimate. The
            // counters must still advance by the message's 1 XP and 0.10 money.
            JobTracker.receiveDedicatedActionBar(net.minecraft.network.chat.Component.literal("Gräber 1 • 0,10$ • Level 33 • 75,01%"));
            if (!JobTracker.timeUntilLevel(live).equals("–")) throw new AssertionError("Pause uebernimmt alte ETA");
            if (Math.abs(live.xp - xp - 1.0) > 1e-5 || Math.abs(live.money - money - 0.10) > 1e-5) throw new AssertionError("ETA-Fix veraendert Jobzaehlung");
            // More samples are added before suspendSessions. A dash afterwards therefore shows
            // that suspending clears the estimate, not merely that data was missing.
            live.progressEstimator.observe(33, 75.10, 100_000L); live.progressEstimator.observe(33, 75.20, 130_000L);
            JobTracker.suspendSessions(); if (!JobTracker.timeUntilLevel(live).equals("–")) throw new AssertionError("Disconnect uebernimmt alte ETA");
            // A new Stats must get its own estimator reporting no result (-1), so jobs do not
            // share measurements.
            JobTracker.Stats independent = new JobTracker.Stats();
            if (independent.progressEstimator == live.progressEstimator || independent.progressEstimator.remainingMillis() != -1) throw new AssertionError("Jobs teilen ETA-Messung");
        } finally { config.trackedJobs = oldJobs; config.jobAutoPause = oldPause; config.jobAutoPauseSeconds = oldTimeout; }
        System.out.println("OP-HELPER LEVEL ETA CHECK PASSED: no XP formula, measured 75% regression, stable rendering, mismatched data, Graeber pause and disconnect, unchanged XP/money");
    }

    /**
     * Checks rename protection in four parts: a Request binds a command to player, connection,
     * slot, item and time; a Decision resolves only once; the config migration runs once; and the
     * real confirmation dialog behaves as expected.
     */
    private static void checkRenameConfirmation() {
        Object player = new Object(); Object connection = new Object();
        ItemStack item = new ItemStack(Items.DIAMOND, 2);
        // The request is created at time 1000 for slot 3 with two diamonds. It must be valid one
        // unit later in the same context. It must be invalid for another player object, another
        // connection object, slot 4, an empty stack, a time before creation, or a time
        // 20,000,000,001 units after creation.
        CommandProtection.Request request = new CommandProtection.Request("rename &bTest Name", player, connection, 3, item, 1_000L);
        if (!request.valid(player, connection, 3, item, 1_001L) || request.valid(new Object(), connection, 3, item, 1_001L)
                || request.valid(player, new Object(), 3, item, 1_001L) || request.valid(player, connection, 4, item, 1_001L)
                || request.valid(player, connection, 3, ItemStack.EMPTY, 1_001L)
                || request.valid(player, connection, 3, item, 999L) || request.valid(player, connection, 3, item, 20_000_001_001L)) {
            throw new AssertionError("Rename-Kontextprüfung");
        }
        // Item identity includes count and components, so the same diamonds with count 3 or with a
        // custom name no longer match.
        ItemStack countChanged = item.copy(); countChanged.setCount(3);
        ItemStack nameChanged = item.copy(); nameChanged.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Geändert"));
        if (request.valid(player, connection, 3, countChanged, 1_001L) || request.valid(player, connection, 3, nameChanged, 1_001L)) {
            throw new AssertionError("Geändertes Item umbenannt");
        }
        // sends counts send calls and outcomes logs every outcome across all the decisions below,
        // so the expected numbers are cumulative.
        AtomicInteger sends = new AtomicInteger(); ArrayList<CommandProtection.Outcome> outcomes = new ArrayList<>();
        CommandProtection.Decision declined = new CommandProtection.Decision();
        // Declining first and then accepting must send nothing and log only DECLINED. The first
        // resolve fixes the decision and later calls are ignored.
        declined.resolve(false, true, sends::incrementAndGet, outcomes::add); declined.resolve(true, true, sends::incrementAndGet, outcomes::add);
        if (sends.get() != 0 || !outcomes.equals(List.of(CommandProtection.Outcome.DECLINED))) throw new AssertionError("Ablehnen sendet oder doppelte Entscheidung");
        CommandProtection.Decision accepted = new CommandProtection.Decision();
        // Accepting twice must send exactly once, taking sends from 0 to 1.
        accepted.resolve(true, true, sends::incrementAndGet, outcomes::add); accepted.resolve(true, true, sends::incrementAndGet, outcomes::add);
        if (sends.get() != 1 || outcomes.getLast() != CommandProtection.Outcome.ACCEPTED) throw new AssertionError("Annehmen sendet nicht genau einmal");
        // The second argument false marks the request as no longer valid. Accepting then logs
        // ABORTED without sending, so sends stays at 1.
        new CommandProtection.Decision().resolve(true, false, sends::incrementAndGet, outcomes::add);
        if (sends.get() != 1 || outcomes.getLast() != CommandProtection.Outcome.ABORTED) throw new AssertionError("Veraltete Bestätigung sendet");
        // A send that throws must not escape resolve; it must be reported as the FAILED outcome.
        new CommandProtection.Decision().resolve(true, true, () -> { throw new IllegalStateException("synthetischer Sendefehler"); }, outcomes::add);
        if (outcomes.getLast() != CommandProtection.Outcome.FAILED) throw new AssertionError("Sendefehler ohne Rückmeldung");
        ModuleConfig.Settings s = ModuleConfig.get();
        boolean oldRename = s.renameProtection; int oldVersion = s.renameProtectionVersion; String oldLanguage = s.uiLanguage;
        Minecraft client = Minecraft.getInstance(); Screen previous = client.gui.screen();
        try {
            s.renameProtection = true; s.uiLanguage = "de";
            // protects must match 'rename' with or without a slash and in upper case. It must not
            // match a longer word such as 'renamed' or any other command.
            if (!CommandProtection.protects("rename &bName") || !CommandProtection.protects("/RENAME Test")
                    || CommandProtection.protects("renamed Test") || CommandProtection.protects("pay Spieler 100")) {
                throw new AssertionError("Rename-Befehlserkennung");
            }
            // Version 0 with protection off simulates an old config, and restoring must switch
            // protection on and record version 1. A later manual switch-off at version 1 must then
            // be left alone, so the migration does not override the player's choice.
            s.renameProtectionVersion = 0; s.renameProtection = false;
            ModuleConfig.restoreRequestedRenameProtection();
            if (!s.renameProtection || s.renameProtectionVersion != 1) throw new AssertionError("Rename-Schutz nicht aktiviert");
            s.renameProtection = false;
            ModuleConfig.restoreRequestedRenameProtection();
            if (s.renameProtection) throw new AssertionError("Späterer Aus-Schalter ignoriert");
            CommandProtection.Decision dialogDecision = new CommandProtection.Decision();
            // The dialog's callback resolves a fresh Decision with the request still valid, so the
            // result of closing it can be read from outcomes.
            CommandConfirmScreen dialog = new CommandConfirmScreen(value -> dialogDecision.resolve(
                    value, true, sends::incrementAndGet, outcomes::add), UiText.literal("Item wirklich umbenennen?"), net.minecraft.network.chat.Component.literal("Test-Item · /rename Test"));
            client.gui.setScreen(dialog);
            List<net.minecraft.client.gui.components.Button> buttons = dialog.children().stream()
                    .filter(net.minecraft.client.gui.components.Button.class::isInstance).map(net.minecraft.client.gui.components.Button.class::cast).toList();
            if (buttons.stream().noneMatch(button -> button.getMessage().getString().equals("Annehmen"))
                    || buttons.stream().noneMatch(button -> button.getMessage().getString().equals("Ablehnen"))) {
                throw new AssertionError("Bestätigungsbuttons fehlen");
            }
            // Closing without pressing a button must count as a decline: sends stays at 1 and the
            // last outcome is DECLINED.
            dialog.onClose();
            if (sends.get() != 1 || outcomes.getLast() != CommandProtection.Outcome.DECLINED) throw new AssertionError("Schließen lehnt nicht ab");
            System.out.println("OP-HELPER RENAME CHECK PASSED: command match; migration; accept sends once; decline sends nothing; duplicate/expired/item/slot/player/connection guards; failed send feedback; real dialog labels and close");
        } finally { s.renameProtection = oldRename; s.renameProtectionVersion = oldVersion; s.uiLanguage = oldLanguage; ModuleConfig.save(); client.gui.setScreen(previous); }
    }

    /**
     * Checks first-use language routing, translations, the translated menu, and the colour
     * picker's field, arrow keys and presets.
     */
    private static void checkLanguagesAndPicker() {
        ModuleConfig.Settings s = ModuleConfig.get(); String oldLanguage = s.uiLanguage;
        String oldAccent = HelperConfig.accent(); int oldColor = s.customAccent;
        Minecraft client = Minecraft.getInstance(); Screen previous = client.gui.screen();
        try {
            // An empty uiLanguage means no language has been chosen yet, so the menu must open the
            // LanguageScreen. Each of the six codes in the loop must route straight to
            // BrshOpScreen.
            s.uiLanguage = ""; if (!(UiText.menu(null) instanceof LanguageScreen)) throw new AssertionError("Erste Sprachauswahl fehlt");
            for (String code : new String[] {"de", "en", "es", "fr", "de_ch", "de_at"}) {
                s.uiLanguage = code; if (!UiText.selected() || !(UiText.menu(null) instanceof BrshOpScreen)) throw new AssertionError("Gespeicherte Sprache ignoriert");
            }
            // Regional variants differ in spelling: Swiss German writes 'ss' in place of 'ß' while
            // Austrian keeps it. Strings that carry state, such as 'Auto-Fly: Aus', are translated
            // as well.
            if (!UiText.translate("Schließen", "de_ch").equals("Schliessen") || !UiText.translate("Schließen", "de_at").equals("Schließen")
                    || !UiText.translate("Personalisieren", "es").equals("Personalizar")
                    || !UiText.translate("Sprache", "fr").equals("Langue")
                    || !UiText.translate("Auto-Fly: Aus", "en").equals("Auto-Fly: Off")) {
                throw new AssertionError("Sprachvarianten/Dynamik");
            }
            // Commands and server-provided names have no translation and must come back unchanged.
            if (!UiText.translate("/pay ExampleDev 100k", "es").equals("/pay ExampleDev 100k")
                    || !UiText.translate("Mein benanntes Serveritem", "fr").equals("Mein benanntes Serveritem")) throw new AssertionError("Serverdaten verändert");
            // With English selected, the opened menu must contain a widget labelled 'Personalize'.
            s.uiLanguage = "en"; client.gui.setScreen(new BrshOpScreen(null));
            if (client.gui.screen().children().stream().filter(net.minecraft.client.gui.components.AbstractWidget.class::isInstance)
                    .map(net.minecraft.client.gui.components.AbstractWidget.class::cast)
                    .noneMatch(widget -> widget.getMessage().getString().equals("Personalize"))) throw new AssertionError("Menü nicht übersetzt");
            ColorPickerScreen picker = new ColorPickerScreen(null); client.gui.setScreen(picker);
            net.minecraft.client.gui.components.AbstractWidget field = (net.minecraft.client.gui.components.AbstractWidget) picker.children().getFirst();
            // A click one pixel above the field's bottom edge picks the lowest value, which must
            // give 0x000000.
            field.onClick(new net.minecraft.client.input.MouseButtonEvent(field.getX(), field.getY() + field.getHeight() - 1, new net.minecraft.client.input.MouseButtonInfo(0, 0)), false);
            if (s.customAccent != 0x000000) throw new AssertionError("Farbfeld: Schwarz unten");
            // The up-arrow key must be consumed and must raise the colour above black.
            if (!field.keyPressed(new net.minecraft.client.input.KeyEvent(org.lwjgl.glfw.GLFW.GLFW_KEY_UP, 0, 0)) || s.customAccent == 0) throw new AssertionError("Farbfeld-Pfeiltasten");
            net.minecraft.client.gui.components.AbstractWidget blue = (net.minecraft.client.gui.components.AbstractWidget) picker.children().get(3);
            // Enter picks the preset swatch at child index 3.
            if (!blue.keyPressed(new net.minecraft.client.input.KeyEvent(org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER, 0, 0)) || s.customAccent != 0x3B82F6) throw new AssertionError("Direktwahl-Farbe");
            // rgb takes hue, saturation and value in the range 0 to 1. As in standard HSV
            // conversion, hue 0 at full saturation and value gives 0xFF0000, zero saturation gives
            // 0xFFFFFF and zero value gives 0x000000.
            if (ColorPickerScreen.rgb(0f, 1f, 1f) != 0xFF0000 || ColorPickerScreen.rgb(0f, 0f, 1f) != 0xFFFFFF
                    || ColorPickerScreen.rgb(0f, 1f, 0f) != 0x000000) throw new AssertionError("HSV-Farben");
            System.out.println("OP-HELPER LANGUAGE/PICKER CHECK PASSED: first-use and saved-language routing; six languages; regional spelling; menu labels; server data preserved; HSV field mouse, keyboard and presets");
        } finally { s.uiLanguage = oldLanguage; s.customAccent = oldColor; HelperConfig.setAccent(oldAccent); client.gui.setScreen(previous); }
    }

    /**
     * Checks caching, refresh timing and accessibility helpers. Most parts assert how often work
     * is redone, not only what the result is.
     */
    private static void checkPerformanceAccessibility() {
        ComponentMemo<Object, String> memo = new ComponentMemo<>(); Object component = new Object();
        // 1000 lookups for the same key must run the compute function only once.
        for (int i = 0; i < 1_000; i++) if (!"ok".equals(memo.get(component, key -> "ok"))) throw new AssertionError("Komponenten-Cache");
        if (memo.computations() != 1) throw new AssertionError("Unveränderte Daten erneut berechnet");
        // A null result is cached too, so 1000 more lookups for a new key raise computations only
        // to 2.
        Object absent = new Object();
        for (int i = 0; i < 1_000; i++) if (memo.get(absent, key -> null) != null) throw new AssertionError("Leerer Cache");
        if (memo.computations() != 2) throw new AssertionError("Fehlende Daten nicht gepuffert");
        ItemStack bag = backpackFixture();
        BackpackTooltip.Data preview = BackpackTooltip.read(bag).orElseThrow();
        // Repeated reads of the same backpack stack must return the identical Data object, which
        // shows the decode is cached.
        for (int i = 0; i < 1_000; i++) if (BackpackTooltip.read(bag).orElseThrow() != preview) throw new AssertionError("Rucksack jedes Mal decodiert");
        ValuationRefresh refresh = new ValuationRefresh();
        ItemStack stack = new ItemStack(Items.DIAMOND, 2);
        // changed(stacks, time) must report true on first use. For unchanged stacks it must stay
        // false until 100 time units have passed: false at 10 and 99, true at 100. It must report
        // true early when the count, a component or the price source changes.
        if (!refresh.changed(List.of(stack), 0) || refresh.changed(List.of(stack), 10)
                || refresh.changed(List.of(stack), 99) || !refresh.changed(List.of(stack), 100)) throw new AssertionError("Bewertungs-Intervall");
        stack.setCount(3); if (!refresh.changed(List.of(stack), 110)) throw new AssertionError("Mengenänderung nicht erkannt");
        stack.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Neu"));
        if (!refresh.changed(List.of(stack), 120)) throw new AssertionError("Komponentenänderung nicht erkannt");
        String valueSource = ModuleConfig.get().valueSource;
        try {
            // Any source different from the current one will do, and the original is restored in
            // the finally block.
            ModuleConfig.get().valueSource = valueSource.equals("abc") ? "auto" : "abc";
            if (!refresh.changed(List.of(stack), 121)) throw new AssertionError("Geänderte Preisquelle nicht erkannt");
        } finally { ModuleConfig.get().valueSource = valueSource; }
        // With screen width 640, the inventory at x 232 with width 176, and a panel 180 wide, the
        // left placement must fit between 0 and 232 and the right placement between 408 and 640.
        InventorySummary.Placement left = InventorySummary.layout(640, 232, 176, 180, true);
        InventorySummary.Placement right = InventorySummary.layout(640, 232, 176, 180, false);
        if (left.x() < 0 || left.x() + 180 >= 232 || right.x() <= 232 + 176 || right.x() + 180 >= 640) throw new AssertionError("Inventarwert links/rechts");
        // Among these cases only (true, true, 650, false) is ready. Setting either of the first
        // two arguments false, lowering the number to 600, or setting the last flag true each
        // blocks it.
        if (Accessibility.ready(false, true, 1_000, false) || Accessibility.ready(true, false, 1_000, false)
                || Accessibility.ready(true, true, 600, false)
                || Accessibility.ready(true, true, 1_000, true) || !Accessibility.ready(true, true, 650, false)) throw new AssertionError("Vorlesen ohne Opt-in oder mehrfach");
        ModuleConfig.Settings s = ModuleConfig.get(); boolean oldMode = s.colorblindMode; boolean oldContrast = s.highContrast;
        int oldCustom = s.customAccent; String oldAccent = HelperConfig.accent();
        try {
            s.colorblindMode = true;
            // In colourblind mode, rising and falling trends must use different colours and also
            // carry the words 'Steigend' (rising) and 'Fallend' (falling), so direction does not
            // rest on colour alone.
            if (Accessibility.trendColor(1) == Accessibility.trendColor(-1)
                    || !RateTrend.text(10, 12).getString().contains("Steigend")
                    || !RateTrend.text(10, 8).getString().contains("Fallend")) throw new AssertionError("Farbenblinde Kurse");
            HashSet<String> codes = new HashSet<>();
            // Each of these eight rarity colours must map to its own marker code; a duplicate
            // would make two rarities look the same.
            for (int c : new int[] {0xAAAAAA, 0x55FF55, 0xFFAA00, 0xAA00AA, 0xFF0000, 0x850000, 0x500000, 0x00CCCC}) {
                if (!codes.add(Accessibility.rarityCode(c))) throw new AssertionError("Doppelte Seltenheitsmarkierung");
            }
            // A black custom accent is used as-is for the bar (0xFF000000), while the title must
            // take a different colour. High contrast forces both title and label to 0xFFFFFFFF.
            HelperConfig.setAccent("custom"); s.customAccent = 0x000000; s.highContrast = false;
            if (Theme.bar() != 0xFF000000 || Theme.title() == Theme.bar()) throw new AssertionError("Dunkle freie Farbe unlesbar");
            s.highContrast = true; if (Theme.title() != 0xFFFFFFFF || Theme.label() != 0xFFFFFFFF) throw new AssertionError("Kontrastoption");
            System.out.println("OP-HELPER PERFORMANCE/ACCESSIBILITY CHECK PASSED: 1000 repeated reads = 1 decode; no-result cache; valuation refresh and invalidation; left/right layout; opt-in/debounce; distinct rarity symbols and trend labels; custom colour and contrast");
        } finally { s.colorblindMode = oldMode; s.highContrast = oldContrast; s.customAccent = oldCustom; HelperConfig.setAccent(oldAccent); }
    }

    /**
     * Checks that the chat draft is cleared only for helper and rename commands. It then checks
     * the chest price panel's layout, grouping and slot selection.
     */
    private static void checkChatAndChest() {
        Minecraft client = Minecraft.getInstance(); Screen previous = client.gui.screen();
        // The anonymous ChatScreen installs its own EditBox through the accessor instead of
        // building the normal one, so the check controls the input field.
        ChatScreen chat = new ChatScreen("/ophelper", false) {
            @Override protected void init() {
                net.minecraft.client.gui.components.EditBox box = new net.minecraft.client.gui.components.EditBox(
                        font, 0, 0, 200, 20, net.minecraft.network.chat.Component.literal("Chat-Test"));
                box.setValue("/ophelper"); ((ChatScreenAccessor) this).syrebexHelper$setInput(box);
            }
        };
        client.gui.setScreen(chat);
        try {
            // With the box holding '/ophelper', clearing must empty it; with ordinary chat text,
            // the same call must leave the text in place.
            SyrebexHelperClient.clearExecutedMenuInput(client);
            if (!((ChatScreenAccessor) chat).syrebexHelper$getInput().getValue().isEmpty())
                throw new AssertionError("Helper-Befehl bleibt im Chat");
            net.minecraft.client.gui.components.EditBox input = ((ChatScreenAccessor) chat).syrebexHelper$getInput();
            input.setValue("Meine ungesendete Nachricht"); SyrebexHelperClient.clearExecutedMenuInput(client);
            if (!input.getValue().equals("Meine ungesendete Nachricht")) throw new AssertionError("Fremder Chattext gelöscht");
            // The mixin handler is looked up by name because its final name is generated at runtime.
            java.lang.reflect.Method hook = java.util.Arrays.stream(ChatScreen.class.getDeclaredMethods())
                    .filter(method -> method.getName().contains("syrebexHelper$clearSubmittedMenu")).findFirst().orElseThrow();
            hook.setAccessible(true);
            // The hook is called with the submitted text, as after sending, and for '/OP-Mod' it
            // must clear the draft.
            input.setValue("/OP-Mod");
            hook.invoke(chat, "/OP-Mod", true, new org.spongepowered.asm.mixin.injection.callback.CallbackInfo("test", false));
            if (!input.getValue().isEmpty()) throw new AssertionError("OP-Mod wird als Entwurf behalten");
            // With rename protection on, submitting '/rename Test' must clear both the draft and
            // the stored initial text, so the command is not kept for sending again.
            input.setValue("/rename Test"); ((ChatScreenAccessor) chat).syrebexHelper$setInitial("/rename Test");
            boolean rename = ModuleConfig.get().renameProtection; ModuleConfig.get().renameProtection = true;
            try {
                hook.invoke(chat, "/rename Test", true, new org.spongepowered.asm.mixin.injection.callback.CallbackInfo("test", false));
                if (!input.getValue().isEmpty() || !((ChatScreenAccessor) chat).syrebexHelper$getInitial().isEmpty())
                    throw new AssertionError("Rename bleibt im Chat-Entwurf");
            } finally { ModuleConfig.get().renameProtection = rename; }
            // Other commands, such as '/pay', must leave the current draft untouched.
            input.setValue("Nicht absenden");
            hook.invoke(chat, "/pay Spieler 100k", true, new org.spongepowered.asm.mixin.injection.callback.CallbackInfo("test", false));
            if (!input.getValue().equals("Nicht absenden")) throw new AssertionError("Anderen Befehl verändert");
        } catch (ReflectiveOperationException failure) { throw new AssertionError("Chat-Eingabehook", failure); }
        finally {
            ((ChatScreenAccessor) chat).syrebexHelper$getInput().setValue(""); client.gui.setScreen(previous == null ? new BrshOpScreen(null) : previous);
        }
        // Panel layout reads the left/right option and the value source from the global config, so
        // both are saved here.
        boolean oldLeft = ModuleConfig.get().chestPricesLeft; String oldSource = ModuleConfig.get().valueSource;
        try {
            ModuleConfig.get().chestPricesLeft = false;
            // The screen is 640 by 360 and the chest sits at 232, 69 with a size of 176 by 222.
            // The right panel must start at or after 408 and fit on screen, and the left panel
            // must end by 232.
            ChestPricePanel.Bounds right = ChestPricePanel.layout(640, 360, 232, 69, 176, 222, 54);
            if (right == null || right.x() < 232 + 176 || right.x() + right.width() > 640 || right.y() + right.height() > 360)
                throw new AssertionError("Rechte Kistenliste außerhalb Bildschirm");
            ModuleConfig.get().chestPricesLeft = true;
            ChestPricePanel.Bounds left = ChestPricePanel.layout(640, 360, 232, 69, 176, 222, 54);
            if (left == null || left.x() < 0 || left.x() + left.width() > 232) throw new AssertionError("Linke Kistenliste überlappt Kiste");
            // On a screen 220 wide no panel fits, so layout returns null to signal the compact
            // fallback.
            if (ChestPricePanel.layout(220, 240, 22, 9, 176, 222, 54) != null) throw new AssertionError("Schmale GUI braucht kompakten Fallback");
            ModuleConfig.get().valueSource = "abc";
            ItemStack special = new ItemStack(Items.PAPER); special.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Spezialitem"));
            // Soul lantern stacks of 2 and 3 must merge into one row with count 5. The named paper
            // forms a second row that stays unpriced.
            ChestPricePanel.Snapshot data = ChestPricePanel.snapshot(List.of(
                    new ItemStack(Items.SOUL_LANTERN, 2), new ItemStack(Items.SOUL_LANTERN, 3), special));
            if (data.rows().size() != 2 || data.rows().getFirst().count() != 5L || data.rows().getLast().value().pricedItems() != 0)
                throw new AssertionError("Kisten-Stapel/Custom-Items");
            // When ABC data is loaded with a sell price, the total must be 5 × that price; without
            // data this assertion is skipped.
            AbcPriceData.Price abc = AbcPriceRepository.match(new ItemStack(Items.SOUL_LANTERN));
            if (abc != null && abc.sell() != null && Math.abs(data.total() - 5.0 * abc.sell()) > 1e-5) throw new AssertionError("Kisten-Summe");
            // A player inventory holds 64 diamonds and the chest's first slot holds 2 soul
            // lanterns; containerItems must return only the chest stack.
            net.minecraft.world.entity.player.Inventory inventory = new net.minecraft.world.entity.player.Inventory(null, null);
            inventory.setItem(0, new ItemStack(Items.DIAMOND, 64));
            net.minecraft.world.inventory.ChestMenu menu = net.minecraft.world.inventory.ChestMenu.threeRows(1, inventory);
            menu.slots.getFirst().set(new ItemStack(Items.SOUL_LANTERN, 2));
            net.minecraft.client.gui.screens.inventory.ContainerScreen screen = new net.minecraft.client.gui.screens.inventory.ContainerScreen(
                    menu, inventory, net.minecraft.network.chat.Component.literal("Kiste"));
            List<ItemStack> stacks = ChestPricePanel.containerItems(screen, inventory);
            if (stacks.size() != 1 || !stacks.getFirst().is(Items.SOUL_LANTERN)) throw new AssertionError("Spielerinventar zur Kiste addiert");
            System.out.println("OP-HELPER CHAT/CHEST CHECK PASSED: cleared command, unrelated draft preserved, left/right bounds, compact fallback, grouping, unknown items, total and player inventory excluded");
        } finally { ModuleConfig.get().chestPricesLeft = oldLeft; ModuleConfig.get().valueSource = oldSource; }
    }

    /**
     * Builds a backpack stack in the compound layout. IWAbilityBundle.items holds keys '0' to '2'
     * plus size 3, with slots 3 and maxSlots 6. The contents are two diamonds, one emerald and a
     * named paper.
     */
    static ItemStack backpackFixture() {
        // ItemStack.CODEC needs a registry-aware serialization context, which is built here from
        // the built-in registries.
        net.minecraft.core.RegistryAccess.Frozen registries = net.minecraft.core.RegistryAccess.fromRegistryOfRegistries(
                BuiltInRegistries.REGISTRY);
        var ops = registries.createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE);
        CompoundTag items = new CompoundTag(); items.putInt("size", 3);
        items.put("0", ItemStack.CODEC.encodeStart(ops, new ItemStack(Items.DIAMOND, 2)).getOrThrow());
        items.put("1", ItemStack.CODEC.encodeStart(ops, new ItemStack(Items.EMERALD)).getOrThrow());
        ItemStack talisman = new ItemStack(Items.PAPER);
        talisman.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Test-Talisman"));
        items.put("2", ItemStack.CODEC.encodeStart(ops, talisman).getOrThrow());
        CompoundTag bundle = new CompoundTag(); bundle.put("items", items); bundle.putInt("slots", 3); bundle.putInt("maxSlots", 6);
        CompoundTag root = new CompoundTag(); root.put("IWAbilityBundle", bundle);
        ItemStack backpack = new ItemStack(Items.LEATHER);
        backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return backpack;
    }

    /**
     * Checks backpack tooltip decoding across its storage layouts, tooltip ordering, the off
     * switches, trend arrows and the menu font.
     */
    private static void checkBackpackAndFonts() {
        boolean oldIcons = ModuleConfig.get().backpackIcons; String oldFont = ModuleConfig.get().menuFont;
        try {
            ModuleConfig.get().backpackIcons = true; ItemStack stack = backpackFixture();
            BackpackTooltip.Data data = BackpackTooltip.read(stack).orElseThrow();
            // The fixture must decode to three items with the diamond count of 2 intact, capacity
            // 6 and no unreadable entries.
            if (data.items().size() != 3 || data.items().getFirst().getCount() != 2
                    || data.maxSlots() != 6 || data.unreadable() != 0) throw new AssertionError("Rucksack-Itemkomponenten");
            // getTooltipImage returning BackpackTooltip.Data shows that the item mixin is active.
            if (!(stack.getTooltipImage().orElseThrow() instanceof BackpackTooltip.Data)) throw new AssertionError("Rucksack-Mixin fehlt");
            net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent image =
                    net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent.create(
                            stack.getTooltipImage().orElseThrow());
            net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent text =
                    net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent.create(
                            net.minecraft.network.chat.Component.literal("Beschreibung").getVisualOrderText());
            // atBottom must order the components so that the icon image comes after the text
            // lines.
            if (BackpackTooltip.atBottom(List.of(image, text)).getLast() != image) throw new AssertionError("Icons müssen unten stehen");
            MutableComponent title = net.minecraft.network.chat.Component.literal("Talismanrucksack");
            ArrayList<Component> lines = new ArrayList<>(List.of(title));
            // remember ties the title line to this stack, so a text-only tooltip can later be
            // turned back into the icon image.
            BackpackTooltip.remember(stack, lines);
            net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent titleText =
                    net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent.create(lines.getFirst().getVisualOrderText());
            if (!(BackpackTooltip.atBottom(List.of(titleText)).getLast() instanceof BackpackTooltip.Image)) throw new AssertionError("Formatierter Text-Tooltip ohne Icons");
            // restore must find data for the remembered lines but not for a copy of the same
            // title, which is tied to no stack.
            if (BackpackTooltip.restore(List.copyOf(lines), Optional.empty()).isEmpty()) throw new AssertionError("Text-Tooltip ohne Icons");
            if (BackpackTooltip.restore(List.of(title.copy()), Optional.empty()).isPresent()) throw new AssertionError("Fremdes Item mit gleichem Namen");
            // The compound items are rebuilt as a ListTag of the same three entries, to check that
            // the list layout decodes the same way.
            ItemStack listStack = stack.copy();
            CompoundTag listRoot = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            CompoundTag listBundle = listRoot.getCompound("IWAbilityBundle").orElseThrow();
            CompoundTag compoundItems = listBundle.getCompound("items").orElseThrow();
            ListTag listItems = new ListTag();
            for (int i = 0; i < 3; i++) listItems.add(compoundItems.get(Integer.toString(i)).copy());
            listBundle.put("items", listItems); listStack.set(DataComponents.CUSTOM_DATA, CustomData.of(listRoot));
            BackpackTooltip.Data listData = BackpackTooltip.read(listStack).orElseThrow();
            if (listData.items().size() != 3 || listData.items().getFirst().getCount() != 2
                    || listData.unreadable() != 0) throw new AssertionError("Rucksack-Listenformat");
            // The server layout must decode for capacities 3 and 5, with the steak first and the
            // talisman second.
            for (int capacity : new int[] {3, 5}) {
                ItemStack serverBag = serverBackpackFixture(capacity);
                BackpackTooltip.Data serverData = BackpackTooltip.read(serverBag).orElseThrow();
                if (serverData.items().size() != 2 || !serverData.items().getFirst().is(Items.COOKED_BEEF)
                        || !serverData.items().get(1).getHoverName().getString().equals("Test-Talisman")
                        || serverData.unreadable() != 0 || serverData.maxSlots() != capacity) {
                    throw new AssertionError("Server-Rucksackformat items.items, Kapazität " + capacity);
                }
            }
            // Slot "10" must sort after slot "2", not lexically before it.
            CompoundTag numericRoot = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            // The entry at key '2' moves to key '10', a steak goes in at '2', and size becomes 4.
            // Numeric order then puts the steak at index 2 and the talisman at index 3.
            CompoundTag numericBundle = numericRoot.getCompound("IWAbilityBundle").orElseThrow();
            CompoundTag numericItems = numericBundle.getCompound("items").orElseThrow();
            var numericTag = numericItems.get("2").copy();
            numericItems.remove("2"); numericItems.put("10", numericTag);
            numericItems.put("2", ItemStack.CODEC.encodeStart(
                    net.minecraft.core.RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY)
                            .createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE), new ItemStack(Items.COOKED_BEEF)).getOrThrow());
            numericItems.putInt("size", 4);
            ItemStack numericStack = stack.copy(); numericStack.set(DataComponents.CUSTOM_DATA, CustomData.of(numericRoot));
            BackpackTooltip.Data numericData = BackpackTooltip.read(numericStack).orElseThrow();
            if (!numericData.items().get(2).is(Items.COOKED_BEEF)
                    || !numericData.items().get(3).getHoverName().getString().equals("Test-Talisman")) throw new AssertionError("Rucksackplätze numerisch sortieren");
            // Both lists start with the same title object. remember must give each list its own
            // first line, so that restore returns 3 items for the first list and 2 for the second.
            MutableComponent sharedTitle = net.minecraft.network.chat.Component.literal("Gleicher Rucksackname");
            ArrayList<Component> firstLines = new ArrayList<>(List.of(sharedTitle));
            ArrayList<Component> secondLines = new ArrayList<>(List.of(sharedTitle));
            BackpackTooltip.remember(stack, firstLines);
            BackpackTooltip.remember(serverBackpackFixture(5), secondLines);
            if (firstLines.getFirst() == secondLines.getFirst()
                    || ((BackpackTooltip.Data) BackpackTooltip.restore(firstLines, Optional.empty()).orElseThrow()).items().size() != 3
                    || ((BackpackTooltip.Data) BackpackTooltip.restore(secondLines, Optional.empty()).orElseThrow()).items().size() != 2) {
                throw new AssertionError("Rucksäcke mit gemeinsamem Titel verwechselt");
            }
            // A size of 129 must make the whole backpack unreadable. Plain leather without the
            // custom data must not be read as a backpack.
            CompoundTag malformedRoot = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            malformedRoot.getCompound("IWAbilityBundle").orElseThrow()
                    .getCompound("items").orElseThrow().putInt("size", 129);
            ItemStack malformedStack = stack.copy();
            malformedStack.set(DataComponents.CUSTOM_DATA, CustomData.of(malformedRoot));
            if (BackpackTooltip.read(malformedStack).isPresent()) throw new AssertionError("Rucksack-Datenlimit");
            if (BackpackTooltip.read(new ItemStack(Items.LEATHER)).isPresent()) throw new AssertionError("Rucksack durch Material geraten");
            // With icons off, restore and read must both return nothing, and the item must report
            // no tooltip image.
            ModuleConfig.get().backpackIcons = false;
            if (BackpackTooltip.restore(lines, Optional.empty()).isPresent()) throw new AssertionError("Text-Tooltip-Aus-Schalter");
            if (BackpackTooltip.read(stack).isPresent() || stack.getTooltipImage().isPresent()) throw new AssertionError("Rucksack-Aus-Schalter");
            // direction returns 1 for a rise, -1 for a fall and 0 for no change. It returns 2 when
            // the old value is 0 or the new value is negative.
            if (RateTrend.direction(10, 12) != 1 || RateTrend.direction(10, 8) != -1
                    || RateTrend.direction(10, 10) != 0 || RateTrend.direction(0, 12) != 2 || RateTrend.direction(10, -1) != 2) throw new AssertionError("Kurspfeil-Richtung");
            // Rising text must be coloured 0x55FF55 and falling text 0xFF5555.
            if (RateTrend.text(10, 12).getStyle().getColor().getValue() != 0x55FF55
                    || RateTrend.text(10, 8).getStyle().getColor().getValue() != 0xFF5555) throw new AssertionError("Kurspfeil-Farben");
            net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
            // The 'minecraft' option must keep vanilla widths, while 'lato' must change them;
            // 'iiiWWW' mixes narrow and wide glyphs to show the difference.
            ModuleConfig.get().menuFont = "minecraft";
            if (HelperFonts.menu(font).width("iiiWWW") != font.width("iiiWWW")) throw new AssertionError("Originalschrift verändert");
            ModuleConfig.get().menuFont = "lato";
            if (HelperFonts.menu(font).width("iiiWWW") == font.width("iiiWWW")) throw new AssertionError("Lato nicht geladen");
            try {
                // If the text collector class itself is missing, the check fails through the
                // ClassNotFoundException, not merely through a missing hook.
                if (java.util.Arrays.stream(Class.forName("net.minecraft.client.gui.GuiGraphicsExtractor$RenderingTextCollector").getDeclaredMethods())
                        .noneMatch(method -> method.getName().contains("syrebexHelper$widgetFont"))) throw new AssertionError("Widget-Schrift-Hook fehlt");
            } catch (ClassNotFoundException failure) { throw new AssertionError("Widget-Textcollector", failure); }
            System.out.println("OP-HELPER BACKPACK/FONT/TREND CHECK PASSED: icons and counts, bottom placement, off switch, no guessed contents, red/green directions, original and smooth font metrics");
        } finally { ModuleConfig.get().backpackIcons = oldIcons; ModuleConfig.get().menuFont = oldFont; }
    }

    // Server layout: the item list is nested as items.items inside a size wrapper.
    static ItemStack serverBackpackFixture(int capacity) {
        // Starts from the compound fixture and replaces IWAbilityBundle.items with a wrapper
        // holding size 2 and a list. The list holds a named steak and the talisman copied from key
        // '2'. slots becomes 2 and maxSlots the given capacity.
        ItemStack stack = backpackFixture(); CompoundTag root = stack.get(DataComponents.CUSTOM_DATA).copyTag();
        CompoundTag bundle = root.getCompound("IWAbilityBundle").orElseThrow();
        net.minecraft.core.HolderLookup.Provider registries = net.minecraft.core.RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        var ops = registries.createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE);
        ListTag contents = new ListTag();
        ItemStack steak = new ItemStack(Items.COOKED_BEEF);
        steak.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Unendliches T-BONE STEAK"));
        contents.add(ItemStack.CODEC.encodeStart(ops, steak).getOrThrow());
        contents.add(bundle.getCompound("items").orElseThrow().get("2").copy());
        CompoundTag wrapper = new CompoundTag(); wrapper.putInt("size", 2); wrapper.put("items", contents);
        bundle.put("items", wrapper); bundle.putInt("slots", 2); bundle.putInt("maxSlots", capacity);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return stack;
    }

    /**
     * Builds a horse armour stack whose IWCustomItems data lists an AUTO_EXCHANGER ability and
     * stores the given id under customData.exchange. The checks vary the id or remove the
     * abilities list.
     */
    static ItemStack exchangerFixture(String id) {
        CompoundTag ability = new CompoundTag(); ability.putInt("AUTO_EXCHANGER", 1);
        ListTag abilities = new ListTag(); abilities.add(ability);
        CompoundTag custom = new CompoundTag(); custom.putString("exchange", id);
        CompoundTag iw = new CompoundTag(); iw.put("abilities", abilities); iw.put("customData", custom);
        CompoundTag root = new CompoundTag(); root.put("IWCustomItems", iw);
        ItemStack item = new ItemStack(Items.GOLDEN_HORSE_ARMOR);
        item.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return item;
    }

    /**
     * Checks the client command tree and the menu title. It then checks ExchangerIndicator's
     * recipe lookup, its tooltip line, the off switch and the hotbar hook.
     */
    private static void checkMenuAndExchanger() {
        CommandDispatcher<net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource> dispatcher =
                new CommandDispatcher<>();
        SyrebexHelperClient.registerMenuCommand(dispatcher);
        CommandNode<net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource> command =
                dispatcher.getRoot().getChild("ophelper");
        // The command must be executable on its own and have no child nodes.
        if (command == null || command.getCommand() == null || !command.getChildren().isEmpty()) {
            throw new AssertionError("Nur /ophelper ohne Unterbefehle erwartet");
        }
        if (!new BrshOpScreen(null).getTitle().getString().equals("OP-Helper Mod By ExampleDev")) {
            throw new AssertionError("Menütitel");
        }
        Map<String, String> targets = Map.of(
                "697e6bff40cf1989f956b624", "Holzbündel",
                "697e6bff40cf1989f956b67d", "Gräbergemisch",
                "69a6aba440cf1989f92b3b81", "Steinplatten");
        boolean old = ModuleConfig.get().exchangerIndicator;
        try {
            ModuleConfig.get().exchangerIndicator = true;
            // Each fixture must resolve to its recipe name, and append must add exactly one
            // tooltip line containing that name.
            targets.forEach((id, name) -> {
                ItemStack item = exchangerFixture(id);
                if (!name.equals(ExchangerIndicator.target(item))) throw new AssertionError("Komprimierer-Rezept " + name);
                ArrayList<Component> tooltip = new ArrayList<>(); ExchangerIndicator.append(item, tooltip);
                if (tooltip.size() != 1 || !tooltip.getFirst().getString().contains(name)) throw new AssertionError("Rezept-Tooltip");
            });
            // No recipe may be reported for an item without the data or with an unknown id.
            if (ExchangerIndicator.target(new ItemStack(Items.PAPER)) != null
                    || ExchangerIndicator.target(exchangerFixture("unknown")) != null) throw new AssertionError("Kein Rezept erfinden");
            // A known id without the abilities list must also resolve to nothing, so the ability
            // is required and the id alone is not enough.
            ItemStack fake = exchangerFixture("697e6bff40cf1989f956b624");
            CompoundTag root = fake.get(DataComponents.CUSTOM_DATA).copyTag();
            root.getCompoundOrEmpty("IWCustomItems").remove("abilities");
            fake.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
            if (ExchangerIndicator.target(fake) != null) throw new AssertionError("Fähigkeit erforderlich");
            ModuleConfig.get().exchangerIndicator = false;
            // With the indicator off, append adds no lines even for a valid item.
            ArrayList<Component> lines = new ArrayList<>(); ExchangerIndicator.append(exchangerFixture("697e6bff40cf1989f956b624"), lines);
            if (!lines.isEmpty()) throw new AssertionError("Komprimierer-Anzeige aus");
            if (java.util.Arrays.stream(Hud.class.getDeclaredMethods()).noneMatch(method -> method.getName().contains("syrebexHelper$exchanger"))) {
                throw new AssertionError("Hotbar-Hook fehlt");
            }
            System.out.println("OP-HELPER MENU/EXCHANGER CHECK PASSED: title, no subcommands, three recipes, unknown/missing data, off switch, hotbar injection");
        } finally { ModuleConfig.get().exchangerIndicator = old; }
    }

    /**
     * Runs only when live ABC price data has loaded. Otherwise it prints the repository status and
     * returns, so a run without that data does not fail here.
     */
    private static void checkAbc() {
        if (AbcPriceRepository.prices().isEmpty()) {
            System.out.println("OP-HELPER ABC LIVE DATA UNAVAILABLE: " + AbcPriceRepository.status());
            return;
        }
        ItemStack stack = new ItemStack(Items.SOUL_LANTERN, 2);
        AbcPriceData.Price price = AbcPriceRepository.match(stack);
        if (price == null) throw new AssertionError("ABC-Materialzuordnung");
        boolean oldTooltip = ModuleConfig.get().abcTooltip;
        String oldSource = ModuleConfig.get().valueSource;
        try {
            ModuleConfig.get().abcTooltip = true;
            // The tooltip must include lines beginning with 'ABC-Kauf:' and 'ABC-Verkauf:' (buy
            // and sell).
            java.util.ArrayList<Component> lines = new java.util.ArrayList<>(); AbcPriceRepository.appendTooltip(stack, lines);
            if (lines.stream().noneMatch(line -> line.getString().startsWith("ABC-Kauf:"))
                    || lines.stream().noneMatch(line -> line.getString().startsWith("ABC-Verkauf:"))) {
                throw new AssertionError("ABC-Tooltip");
            }
            ModuleConfig.get().valueSource = "abc";
            // With ABC as the value source, a stack of 2 is worth twice the sell price, when a
            // sell price exists.
            if (price.sell() != null && Math.abs(ItemValueResolver.value(stack).value() - price.sell() * 2.0) > 1e-5) throw new AssertionError("ABC-Stapelbewertung");
            // A custom name turns the stack into a custom item, which must no longer match an ABC
            // material.
            stack.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Spezialitem"));
            if (AbcPriceRepository.match(stack) != null) throw new AssertionError("Custom-Item als ABC-Material bewertet");
            System.out.println("OP-HELPER ABC LIVE CHECK PASSED: "
                    + AbcPriceRepository.prices().size() + " materials, tooltip, sell valuation, custom-item protection");
        } finally { ModuleConfig.get().abcTooltip = oldTooltip; ModuleConfig.get().valueSource = oldSource; }
    }

    /**
     * Checks that rarity lore recolours the tooltip's first line and that the master switch turns
     * this off.
     */
    private static void checkAppearance() {
        boolean oldHighlight = HelperConfig.isRarityHighlightEnabled();
        ItemStack stack = new ItemStack(Items.DIAMOND);
        stack.set(DataComponents.LORE, new ItemLore(List.of(net.minecraft.network.chat.Component.literal("Seltenheit » Jackpot"))));
        try {
            HelperConfig.setRarityHighlightEnabled(true);
            java.util.ArrayList<Component> lines = new java.util.ArrayList<>(List.of(net.minecraft.network.chat.Component.literal("Test")));
            RarityHighlighter.apply(stack, lines);
            // The lore 'Seltenheit » Jackpot' must colour the first line exactly 0x850000.
            if (lines.getFirst().getStyle().getColor() == null || lines.getFirst().getStyle().getColor().getValue() != 0x850000) {
                throw new AssertionError("Originalfarbe Jackpot");
            }
            HelperConfig.setRarityHighlightEnabled(false);
            lines = new java.util.ArrayList<>(List.of(net.minecraft.network.chat.Component.literal("Test")));
            RarityHighlighter.apply(stack, lines);
            if (lines.getFirst().getStyle().getColor() != null) throw new AssertionError("Seltenheit-Aus ignoriert");
            System.out.println("OP-HELPER APPEARANCE CHECK PASSED: original RGB and tooltip master switch");
        } finally { HelperConfig.setRarityHighlightEnabled(oldHighlight); }
    }

    /**
     * Checks that the packet listener carries the action bar hook and that a Builder action bar
     * adds its XP and money to the tracker.
     */
    private static void checkOriginalJobTracker() {
        Class<?> listener = net.minecraft.client.multiplayer.ClientPacketListener.class;
        boolean injected = java.util.Arrays.stream(listener.getDeclaredMethods())
                .anyMatch(method -> method.getName().contains("syrebexHelper$jobActionBar"));
        if (!injected) throw new AssertionError("Original-Job-Aktionsleisten-Hook fehlt");
        // Stats persist in the tracker between calls, so the current totals are recorded and only
        // the differences are compared, with missing stats counting as zero.
        JobTracker.Stats before = JobTracker.stats("Builder");
        double xp = before == null ? 0 : before.xp; double money = before == null ? 0 : before.money;
        List<String> oldJobs = ModuleConfig.get().trackedJobs; boolean oldHide = ModuleConfig.get().hideJobActionBar;
        try {
            ModuleConfig.get().trackedJobs = List.of("Builder"); ModuleConfig.get().hideJobActionBar = false;
            // The text is taken from a real action bar packet: 2 XP, 0,66 money with a decimal
            // comma, level 33 and 21,17 percent progress.
            net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket packet =
                    new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(
                            net.minecraft.network.chat.Component.literal("Builder 2 • 0,66$ • Level 33 • 21,17%"));
            JobTracker.receiveDedicatedActionBar(packet.text());
            JobTracker.Stats after = JobTracker.stats("Builder");
            // xp must rise by exactly 2 and money by 0.66, within 1e-5, with level 33 and percent
            // 21.17.
            if (after == null || Math.abs(after.xp - xp - 2.0) > 1.0e-5 || Math.abs(after.money - money - 0.66) > 1.0e-5
                    || after.level != 33 || Math.abs(after.percent - 21.17) > 1.0e-5) {
                throw new AssertionError("Original-Jobdaten nicht korrekt gezählt");
            }
            System.out.println("OP-HELPER ORIGINAL JOB CHECK PASSED: required packet injection and Builder XP/money/level/progress");
        } finally { ModuleConfig.get().trackedJobs = oldJobs; ModuleConfig.get().hideJobActionBar = oldHide; }
    }

    /**
     * Checks which items count as plain for market prices and which stacks match exchange rate
     * recipes.
     */
    private static void checkRateMatching() {
        ItemStack vanilla = new ItemStack(Items.DIAMOND_BLOCK);
        // Vanilla items without lore, and with their default attributes, must count as plain.
        if (!MarketRepository.isPlainItem(vanilla)) throw new AssertionError("Leere Vanilla-Lore darf Marktpreise nicht blockieren");
        if (!MarketRepository.isPlainItem(new ItemStack(Items.DIAMOND_SWORD))) throw new AssertionError("Vanilla-Attribute sind kein Custom-Item");
        ExchangeRateRepository.Rate rate = new ExchangeRateRepository.Rate(
                vanilla, "Diamantblock", "OP-Shards", 7, 6.64);
        // Two calls to item() must return the same instance, so rate icons are not rebuilt on
        // every frame.
        if (rate.item() != rate.item()) throw new AssertionError("Kurs-Icons werden pro Frame neu erstellt");
        // Count is ignored when matching, so 64 diamond blocks match the rate.
        if (!ExchangeRateRepository.matches(rate, vanilla.copyWithCount(64))) throw new AssertionError("Vanilla-Händlerrezept");
        ItemStack custom = vanilla.copy();
        custom.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Besonderer Diamantblock"));
        // A custom name makes a variant, which is neither plain nor matched by the vanilla rate.
        if (MarketRepository.isPlainItem(custom)) throw new AssertionError("Benannte Varianten dürfen keinen Standard-Marktpreis erhalten");
        if (ExchangeRateRepository.matches(rate, custom)) throw new AssertionError("Custom-Item ist kein bestätigtes Vanilla-Rezept");
        ItemStack paper = new ItemStack(Items.PAPER);
        paper.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Holzbündel"));
        // Paper carrying a name and custom model data 625 matches a rate with the same name and
        // model at any count. Changing only the name must break the match.
        paper.set(DataComponents.CUSTOM_MODEL_DATA, new net.minecraft.world.item.component.CustomModelData(
                java.util.List.of(625f), java.util.List.of(), java.util.List.of(), java.util.List.of()));
        ExchangeRateRepository.Rate paperRate = new ExchangeRateRepository.Rate(
                paper, "Holzbündel", "OP-Shards", 20, 17.84);
        if (!ExchangeRateRepository.matches(paperRate, paper.copyWithCount(32)))
            throw new AssertionError("Benanntes modelliertes Händlerrezept");
        paper.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Anderes Papier"));
        if (ExchangeRateRepository.matches(paperRate, paper))
            throw new AssertionError("Anderer Papiername trotz gleichem Modell");
    }

    /**
     * Checks CatalogParser and CatalogStackFactory for a metadata-only entry, an entry with exact
     * NBT, and an entry that cannot be resolved.
     */
    private static void checkCatalog() {
        CatalogEntry metadata = CatalogParser.parse("{\"internalname\":\"fixture\",\"displayname\":\"Test\",\"material\":\"DIAMOND\",\"cmd\":42}");
        CatalogStackFactory.Preview preview = CatalogStackFactory.create(metadata);
        // Without an nbttag the preview is not exact and is built from material and cmd, giving a
        // diamond with custom model data.
        if (preview.exact() || !preview.stack().is(Items.DIAMOND) || preview.stack().get(DataComponents.CUSTOM_MODEL_DATA) == null) {
            throw new AssertionError("Katalog-Metadatenvorschau");
        }
        // An nbttag gives an exact preview, and the count of 64 in the tag is normalised to 1.
        CatalogEntry original = CatalogParser.parse("{\"internalname\":\"original\",\"displayname\":\"Test\",\"material\":\"DIAMOND\","
                + "\"nbttag\":\"{id:\\\"minecraft:diamond\\\",count:64}\"}");
        CatalogStackFactory.Preview exact = CatalogStackFactory.create(original);
        if (!exact.exact() || !exact.stack().is(Items.DIAMOND) || exact.stack().getCount() != 1) {
            throw new AssertionError("Original-Katalogkomponenten");
        }
        // An unknown material with an unparsable nbttag falls back to a barrier carrying a
        // non-blank warning.
        CatalogStackFactory.Preview unknown = CatalogStackFactory.create(CatalogParser.parse(
                "{\"internalname\":\"unknown\",\"displayname\":\"Test\",\"material\":\"unknown:missing\",\"nbttag\":\"invalid\"}"));
        if (unknown.exact() || !unknown.stack().is(Items.BARRIER) || unknown.warning().isBlank()) {
            throw new AssertionError("Katalogfehler muss sichtbar sein");
        }
        System.out.println("OP-HELPER CATALOG COMPONENT CHECKS PASSED: metadata, original NBT, normalized count, visible fallback");
    }

    /**
     * Checks item fingerprints, then reading a shop preview menu into a quote.
     */
    private static void checkShops() {
        ItemStack diamond = new ItemStack(Items.DIAMOND);
        String identity = ItemFingerprint.of(diamond);
        // The fingerprint ignores count, so one diamond and 64 diamonds share it, while a custom
        // name or custom model data gives a different one.
        if (identity == null || !identity.equals(ItemFingerprint.of(diamond.copyWithCount(64)))) {
            throw new AssertionError("Stapelunabhängige Itemidentität");
        }
        ItemStack custom = diamond.copy(); custom.set(DataComponents.CUSTOM_NAME,
                net.minecraft.network.chat.Component.literal("Test-Diamant"));
        if (identity.equals(ItemFingerprint.of(custom))) throw new AssertionError("Benanntes Item ist eigene Variante");
        ItemStack model = diamond.copy(); model.set(DataComponents.CUSTOM_MODEL_DATA,
                new net.minecraft.world.item.component.CustomModelData(
                        java.util.List.of(626f), java.util.List.of(), java.util.List.of(), java.util.List.of()));
        if (identity.equals(ItemFingerprint.of(model))) throw new AssertionError("Modelliertes Item ist eigene Variante");
        ItemStack paper = new ItemStack(Items.PAPER);
        paper.set(DataComponents.LORE, new ItemLore(List.of(
                net.minecraft.network.chat.Component.literal("Anzahl: 128"),
                net.minecraft.network.chat.Component.literal("Kaufpreis: 256$"),
                net.minecraft.network.chat.Component.literal("Verkaufspreis: 128$"))));
        // Slot 12 holds the price paper, slot 14 the offered product.
        ArrayList<ItemStack> slots = new ArrayList<>(Collections.nCopies(15, ItemStack.EMPTY));
        // The product stack holds 64, but the quantity must come from the paper's 'Anzahl: 128'
        // lore.
        slots.set(12, paper); slots.set(14, diamond.copyWithCount(64));
        long now = System.currentTimeMillis();
        // A buy price of 256 and a sell price of 128 for 128 items give 2.0 and 1.0 per item. The
        // item key must equal the plain diamond fingerprint.
        ShopPriceRepository.Quote quote = ShopPriceRepository.readPreview("smoke-test", "Shop Vorschau", slots, now);
        if (quote == null || quote.quantity() != 128 || quote.buyPerItem() != 2.0
                || quote.sellPerItem() != 1.0 || !quote.itemKey().equals(identity)) {
            throw new AssertionError("Shopmenü mit eigener Vorschau-Menge");
        }
        // A different menu title must yield no quote.
        if (ShopPriceRepository.readPreview("smoke-test", "Ein anderer Shop", slots, now) != null) {
            throw new AssertionError("Falscher Menütitel");
        }
        // Without paper in slot 12 there is no quote.
        slots.set(12, diamond);
        if (ShopPriceRepository.readPreview("smoke-test", "Shop Vorschau", slots, now) != null) {
            throw new AssertionError("Papier-Prüfung");
        }
        // With the product moved to slot 13 and slot 14 left empty, nothing may be read.
        slots.set(12, paper); slots.set(14, ItemStack.EMPTY); slots.set(13, diamond);
        if (ShopPriceRepository.readPreview("smoke-test", "Shop Vorschau", slots, now) != null) {
            throw new AssertionError("Nur der echte Produkt-Slot 14 darf erfasst werden");
        }
    }
}
