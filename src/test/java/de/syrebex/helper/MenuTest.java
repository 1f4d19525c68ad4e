/*
 * Drives the /ophelper menu through the Game harness. Each test sets the UI language in
 * ModuleConfig, runs the command and advances a tick. It then clicks labels by their text and
 * checks the screen class, the drawn text and the JSON written to the Fabric config directory.
 * openMenu always closes any open screen first, so each test starts from no open screen. Settings
 * changed here stay in the shared config objects, and tests that leave a screen open close it
 * themselves.
 */
package de.syrebex.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;

class MenuTest {
    /**
     * Collects the caption of every widget child in order; children that are not widgets are
     * skipped, so the list holds only text a click can target.
     */
    private static List<String> labels(Screen screen) {
        return screen.children().stream().filter(AbstractWidget.class::isInstance)
                .map(widget -> ((AbstractWidget) widget).getMessage().getString()).toList();
    }

    private static void openMenu(String language) {
        ModuleConfig.get().uiLanguage = language;
        // Closing any leftover screen first means the command always opens from an empty screen,
        // whatever the previous test left behind.
        Game.client().gui.setScreen(null);
        Game.input("/ophelper");
        // One tick passes before anything reads Game.screen(), and every test relies on this to
        // see the opened screen.
        Game.ticks(1);
    }

    @Test
    void firstUseAsksForTheLanguageThenEnglishMenuOpensEveryScreen() throws Exception {
        // A null language counts as not yet chosen, so the language picker comes up instead of the
        // menu.
        openMenu(null);
        assertInstanceOf(LanguageScreen.class, Game.screen());
        assertTrue(labels(Game.screen()).containsAll(List.of("Deutsch", "English", "Español", "Français", "Deutsch (Schweiz)", "Deutsch (Österreich)")));

        Game.input("click English");
        Screen menu = Game.screen();
        assertInstanceOf(BrshOpScreen.class, menu);
        assertEquals("OP-Helper Mod By ExampleDev", menu.getTitle().getString());
        assertTrue(labels(menu).contains("Personalize"));
        // Picking English is saved at once: the modules file holds the code en before any further
        // click.
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-modules.json")).contains("\"en\""));

        Map<String, Class<?>> opens = new LinkedHashMap<>();
        opens.put("Personalize", PersonalizationScreen.class);
        opens.put("Language", LanguageScreen.class);
        opens.put("Auctions", AuctionScreen.class);
        opens.put("Exchange rates", ExchangeRateScreen.class);
        opens.put("Job tracker", JobTrackerScreen.class);
        opens.put("Market prices", MarketScreen.class);
        opens.put("Observed shop prices", ShopPricesScreen.class);
        opens.put("Shard rate HUD", ShardOptionsScreen.class);
        opens.put("Item database", CatalogScreen.class);
        opens.put("Werkzeugschutz", ToolGuardScreen.class);
        opens.put("More modules", ServerMenuScreen.class);
        opens.put("Help / data status", HelperStatusScreen.class);
        // Each entry is tried from the same menu object, and Esc must hand back exactly that
        // object rather than a new menu.
        opens.forEach((label, type) -> {
            // Resetting to the menu before every click stops one failing entry from changing where
            // the next click lands.
            Game.client().gui.setScreen(menu);
            Game.input("click " + label);
            assertInstanceOf(type, Game.screen(), label);
            Game.input("esc");
            assertEquals(menu, Game.screen(), label + " returns to the menu");
        });

        boolean autoFly = HelperConfig.isAutoFlyEnabled();
        Game.input("click Auto-Fly");
        // Auto-Fly flips whatever state it had. Its label then shows the new state, and the helper
        // file stores it at once.
        assertNotEquals(autoFly, HelperConfig.isAutoFlyEnabled());
        assertTrue(labels(menu).contains("Auto-Fly: " + (autoFly ? "Off" : "On")));
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper.json")).contains("\"autoFly\": " + !autoFly));

        Game.input("click Close");
        assertEquals(null, Game.screen());
    }

    @Test
    void languageChangesLabelsAndUnknownCodeLeadsBackToThePicker() {
        openMenu("de_ch");
        // The de_ch labels spell the close button with ss, which tells them apart from the plain
        // German labels.
        assertTrue(labels(Game.screen()).contains("Schliessen"));
        // An unknown code is treated like no choice and reopens the picker.
        openMenu("xx");
        assertInstanceOf(LanguageScreen.class, Game.screen());
        Game.client().gui.setScreen(null);
    }

    @Test
    void helpScreenShowsEachRepositoryStatus() {
        openMenu("de");
        Game.input("click Hilfe / Datenstatus");
        assertInstanceOf(HelperStatusScreen.class, Game.screen());
        String shown = String.join("\n", Game.frame());
        // Each data source shows a status row that starts with its name and a colon.
        for (String source : List.of("Auktionen: ", "Markt: ", "Händler: ", "Shops: ", "ABC: ", "Items: ", "REI: "))
            assertTrue(shown.contains(source), source + " in\n" + shown);
        Game.client().gui.setScreen(null);
    }

    @Test
    void menuCommandDoesNotComeBackWhenChatReopens() {
        ModuleConfig.get().uiLanguage = "de";
        Game.join(null);
        try {
            // Opens chat, types the command, closes chat with Esc, reopens it and presses Enter,
            // which sends the command.
            for (String line : List.of("key t", "type /ophelper", "esc", "key t", "key enter")) Game.input(line);
            Game.ticks(1);
            assertInstanceOf(BrshOpScreen.class, Game.screen());
            // After sending, the chat draft is empty, so the command is not offered again the next
            // time chat opens.
            assertEquals("", Game.client().gui.hud.getChat().getDraft());
        } finally {
            // Cleanup runs even when an assertion fails, so the next test starts neither connected
            // nor inside the menu.
            Game.client().gui.setScreen(null);
            Game.client().disconnect();
        }
    }
}
