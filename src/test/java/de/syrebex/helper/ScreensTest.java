/*
 * Exercises the helper's own screens and HUDs the way a player reaches them. Tests open /ophelper,
 * click through labels by their German text, then check what the frame recorder drew, where, and
 * what reached the config JSON files. frame() and drawn() read the draw calls of one rendered
 * frame from the main render target, and positions are checked against a 427 by 240 GUI whose
 * centre column is 213. german() captures the language and accent before each test, and leave()
 * restores and saves them afterwards. Tests that change other settings put those back at their
 * end.
 */
package de.syrebex.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syrebex.helper.mixin.AbstractContainerScreenAccessor;
import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.NarratorStatus;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemLore;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Screens, HUDs and presentation (issue 4): each job reached from /ophelper or the HUD as the player reaches it. */
class ScreensTest {
    /**
     * Fabric config directory; every helper JSON file these tests read lives under it.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    /**
     * The values from before the test, which leave() puts back.
     */
    private String language, accent;
    private int customAccent;

    @BeforeEach
    void german() {
        Game.client().gui.setScreen(null);
        // Records the settings that leave() restores; the switch to German follows, so every label
        // these tests click matches.
        language = ModuleConfig.get().uiLanguage;
        accent = HelperConfig.accent();
        customAccent = ModuleConfig.get().customAccent;
        ModuleConfig.get().uiLanguage = "de";
    }

    @AfterEach
    void leave() {
        Game.client().gui.setScreen(null);
        // Disconnecting here ends any world a HUD test joined, so the next test does not inherit
        // it.
        Game.client().disconnect();
        ModuleConfig.get().uiLanguage = language;
        ModuleConfig.get().customAccent = customAccent;
        HelperConfig.setAccent(accent);
        // Both files are saved after restoring, so values a test wrote to disk do not carry into
        // the next test.
        ModuleConfig.save();
        HelperConfig.save();
    }

    /** Opens the menu with /ophelper and clicks through the labels. */
    private static Screen open(String... labels) {
        Game.client().gui.setScreen(null);
        Game.input("/ophelper");
        Game.ticks(1);
        // Each label is clicked on the screen the previous click opened, so the labels name a path
        // through the menus.
        for (String label : labels) Game.input("click " + label);
        return Game.screen();
    }

    private static String config(String name) throws Exception {
        return Files.readString(CONFIG.resolve(name));
    }

    private static GuiGraphicsExtractor frame() {
        // Game.frame() renders one frame; the recorder on the main render target then holds that
        // frame's draw calls.
        Game.frame();
        return Game.client().gameRenderer.mainRenderTarget().frame;
    }

    /** Where the frame drew this text. */
    private static GuiGraphicsExtractor.Text drawn(String text) {
        List<GuiGraphicsExtractor.Text> texts = frame().drawn(GuiGraphicsExtractor.Text.class);
        // On a miss the error lists every drawn text, so a moved or retranslated label shows up in
        // the message.
        return texts.stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not in " + texts));
    }

    private static List<String> labels() {
        return Game.screen().children().stream().map(widget -> ((AbstractWidget) widget).getMessage().getString()).toList();
    }

    private static MouseButtonEvent mouse(double x, double y, int button) {
        // Builds the event that both clicks and drags use; button 0 is the left button.
        return new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
    }

    /** Presses the left button at one point, drags to another and lets go there. */
    private static void drag(int fromX, int fromY, int toX, int toY) {
        Screen screen = Game.screen();
        screen.mouseClicked(mouse(fromX, fromY, 0), false);
        // The whole distance arrives in a single drag event, so a screen must move its item by the
        // full delta at once.
        screen.mouseDragged(mouse(toX, toY, 0), toX - fromX, toY - fromY);
        screen.mouseReleased(mouse(toX, toY, 0));
    }

    @Test
    void accentPresetsAndColourPickerRecolourHelperScreensAndAreSaved() throws Exception {
        open("Personalisieren", "Blau");
        // The Blau preset sets the bar colour right away and is saved under the name blue.
        assertEquals(0xFF3B82F6, Theme.bar());
        assertTrue(frame().drawn(GuiGraphicsExtractor.Fill.class).stream().anyMatch(fill -> fill.color() == 0xFF3B82F6));
        assertTrue(config("syrebex-helper.json").contains("\"accent\": \"blue\""));

        Game.input("click Freie Farbe");
        assertInstanceOf(ColorPickerScreen.class, Game.screen());
        // Hue of the blue preset; the field keeps this hue and changes only saturation and
        // brightness.
        float hue = Color.RGBtoHSB(0x3B, 0x82, 0xF6, null)[0];
        // The HSB field spans 93..332 x 50..121: its top-right corner is full saturation and brightness.
        Game.input("click 332 50");
        assertEquals(ColorPickerScreen.rgb(hue, 1, 1), ModuleConfig.get().customAccent);
        // Each arrow key moves 0.02: five lefts take saturation from 1 to 0.9, and one down takes
        // brightness from 1 to 0.98.
        for (int i = 0; i < 5; i++) Game.input("key left");
        Game.input("key down");
        int rgb = ModuleConfig.get().customAccent;
        float[] hsb = Color.RGBtoHSB(rgb >> 16, rgb >> 8 & 255, rgb & 255, null);
        assertEquals(0.9, hsb[1], 0.01);
        assertEquals(0.98, hsb[2], 0.01);
        // Any change in the picker switches the accent mode to custom.
        assertEquals("custom", HelperConfig.accent());
        // The readout shows the picked colour as a hash and six upper-case hex digits.
        drawn(String.format("#%06X", ModuleConfig.get().customAccent));

        // Tab from the field past the hue slider to the third preset, then Enter.
        for (int i = 0; i < 4; i++) Game.input("key tab");
        Game.input("key enter");
        // The third preset is applied to the stored colour and to the bar at once.
        assertEquals(0xEC4899, ModuleConfig.get().customAccent);
        assertEquals(0xFFEC4899, Theme.bar());
        // 15485081 is 0xEC4899 in decimal, the form the modules file stores, so its absence shows
        // the save waits for the picker to close.
        assertFalse(config("syrebex-helper-modules.json").contains("15485081"), "written only when the picker closes");
        Game.input("click Speichern und zurück");
        assertInstanceOf(PersonalizationScreen.class, Game.screen());
        assertTrue(config("syrebex-helper-modules.json").contains("\"customAccent\": 15485081"));
        assertTrue(config("syrebex-helper.json").contains("\"accent\": \"custom\""));
    }

    @Test
    void latoMenuFontDrawsHelperScreensOnly() throws Exception {
        // The font button names the current font, so clicking Schrift: Minecraft switches to Lato
        // and saves it.
        open("Personalisieren", "Schrift: Minecraft");
        assertTrue(config("syrebex-helper-modules.json").contains("\"menuFont\": \"lato\""));
        Font font = Minecraft.getInstance().font;
        FontDescription lato = new FontDescription.Resource(Identifier.fromNamespaceAndPath("syrebex_helper", "lato"));
        String heading = "PERSONALISIEREN", label = "Schrift: Lato (glatt)";
        // Width of the heading in Lato, measured with the same font style the screen should apply.
        int latoHeading = font.width(Component.literal(heading).withStyle(style -> style.withFont(lato)).getVisualOrderText());
        int latoLabel = font.width(Component.literal(label).withStyle(style -> style.withFont(lato)).getVisualOrderText());
        // The two fonts must give different widths, or the position checks below could not tell
        // them apart.
        assertNotEquals(font.width(heading), latoHeading);
        // Centred text starts at 213 minus half its width, so a match proves the Lato width was
        // used.
        assertEquals(213 - latoHeading / 2, drawn(heading).x());
        assertEquals(213 - latoLabel / 2, drawn(label).x(), "button label");

        // A plain confirm screen with Ja as its message: its title keeps the default font, and its
        // buttons show their own Yes and No captions.
        Game.client().gui.setScreen(new ConfirmScreen(yes -> {}, Component.literal("Wirklich?"), Component.literal("Ja")));
        assertEquals(213 - font.width("Wirklich?") / 2, drawn("Wirklich?").x(), "other screens keep the default font");
        // The Yes caption is centred at 133 and is also measured in the default font.
        assertEquals(133 - font.width("Yes") / 2, drawn("Yes").x());
        // The button now reads Schrift: Lato; clicking it switches back, and the heading returns
        // to the default width.
        open("Personalisieren", "Schrift: Lato");
        assertEquals(213 - font.width(heading) / 2, drawn(heading).x());
    }

    private static List<String> tooltip(ItemStack stack) {
        // Tooltip lines for a stack on its own: empty context, no player, normal flags.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    private static ItemStack withLore(String line) {
        ItemStack stack = new ItemStack(Items.DIAMOND);
        // The lore line carries the rarity name that the symbol line is built from.
        stack.set(DataComponents.LORE, new ItemLore(List.of(Component.literal(line))));
        return stack;
    }

    @Test
    void colourBlindModeAddsRaritySymbolsAndHighContrastWhitensHeadings() throws Exception {
        // Both toggles are clicked on the accessibility screen; each click flips one setting and
        // saves it.
        open("Personalisieren", "Barrierefreiheit", "Farbenblind-Modus", "Kontrastreiche");
        assertTrue(labels().containsAll(List.of("Farbenblind-Modus + Symbole: An", "Kontrastreiche Überschriften: An")));
        assertTrue(config("syrebex-helper-modules.json").contains("\"colorblindMode\": true"));
        assertTrue(config("syrebex-helper-modules.json").contains("\"highContrast\": true"));
        // High contrast draws headings in opaque white.
        assertEquals(0xFFFFFFFF, drawn("OP-Helper · Barrierefreiheit").color());
        // The legend line lists one letter per rarity and the two rate arrows.
        drawn("Seltenheit: G U S E L J M P · Kurse: ↑ ↓");
        ItemStack legendary = withLore("Seltenheit: Legendär");
        // In colourblind mode a tooltip with a known rarity gains a line naming its letter.
        assertTrue(tooltip(legendary).contains("Seltenheitssymbol: L = Legendär"));

        Game.input("click Farbenblind-Modus");
        Game.input("click Kontrastreiche");
        assertFalse(tooltip(legendary).contains("Seltenheitssymbol: L = Legendär"));
        // Switched off, the heading returns to another colour and the symbol line disappears.
        assertNotEquals(0xFFFFFFFF, drawn("OP-Helper · Barrierefreiheit").color());
    }

    @Test
    void hoveredSlotTooltipIsReadAloudOnceByTheNarrator() throws Exception {
        // A world is joined so the player has an inventory to open.
        Game.join(null);
        // Slot 9 is the first slot of the main inventory, so the stack shows in the inventory
        // screen.
        Game.client().player.getInventory().setItem(9, new ItemStack(Items.DIAMOND, 3));
        open("Personalisieren", "Barrierefreiheit", "Item-Infos automatisch vorlesen");
        assertTrue(config("syrebex-helper-modules.json").contains("\"readItemTooltips\": true"));
        // Ctrl+B switches the narrator on; the printed() call that follows drains earlier output,
        // so the next check sees only new lines.
        Game.input("key ctrl+b");
        Game.printed();
        Game.input("click Vorlesen testen");
        // With the narrator on, the test button speaks through it, and the harness prints that
        // with a NARRATOR tag.
        assertTrue(Game.printed().contains("[NARRATOR] OP Helper. Die Vorlesefunktion ist bereit.\n"));

        Game.client().gui.setScreen(null);
        Game.input("key e");
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) Game.screen();
        Slot slot = screen.getMenu().slots.stream().filter(s -> s.getItem().is(Items.DIAMOND)).findFirst().orElseThrow();
        // Slot coordinates are relative to the container's left and top; adding 8 aims at the
        // middle of the 16-pixel slot.
        int x = ((AbstractContainerScreenAccessor) screen).syrebexHelper$getLeftPos() + slot.x + 8;
        int y = ((AbstractContainerScreenAccessor) screen).syrebexHelper$getTopPos() + slot.y + 8;
        // Four frames are rendered with the mouse resting on the slot. The 700 ms pause after the
        // second frame makes the hover last across a real delay, while the later frames still see
        // the same slot.
        for (int i = 0; i < 4; i++) {
            Game.client().gameRenderer.render(DeltaTracker.ONE, x, y);
            Game.ticks(1);
            if (i == 1) Thread.sleep(700);
        }
        String said = Game.printed();
        // The reading starts with the count, 3 mal, followed by the stack's first tooltip line.
        assertTrue(said.contains("[NARRATOR] 3 mal. " + tooltip(slot.getItem()).getFirst()), said);
        // Equal first and last positions mean the text was spoken exactly once across the four
        // frames.
        assertEquals(said.indexOf("[NARRATOR] 3 mal."), said.lastIndexOf("[NARRATOR] 3 mal."), "read once per hover");
        // Narrator and auto-reading are switched off, so later tests print no narrator lines.
        Game.client().options.narrator().set(NarratorStatus.OFF);
        ModuleConfig.get().readItemTooltips = false;
    }

    @Test
    void moduleSettingsTogglesPagesAndPriceSourceAreSavedAtOnce() throws Exception {
        open("Weitere Module", "Moduleinstellungen");
        // The toggle flips the current value, whatever it is, and the label and the file follow at
        // once without a save button.
        boolean auction = ModuleConfig.get().auctionTooltip;
        Game.input("click Auktions-Tooltip");
        assertTrue(labels().contains("Auktions-Tooltip: " + (auction ? "Aus" : "An")));
        assertTrue(config("syrebex-helper-modules.json").contains("\"auctionTooltip\": " + !auction));
        // The value source cycles on each click, and auto goes to market first.
        Game.input("click Wertquelle: auto");
        assertTrue(labels().contains("Wertquelle: market"));
        assertTrue(config("syrebex-helper-modules.json").contains("\"valueSource\": \"market\""));
        Game.input("click →");
        drawn("Module einstellen · Seite 2");
        assertTrue(labels().stream().anyMatch(label -> label.startsWith("Itemsuche in Kisten: ")));
        Game.input("click ←");
        Game.input("click Auktions-Tooltip");
        // Four more clicks after the first come back to auto, so the cycle has five values.
        for (int i = 0; i < 4; i++) Game.input("click Wertquelle");
        assertEquals("auto", ModuleConfig.get().valueSource);
    }

    @Test
    void warningOutputSettingsCycleAndAreSaved() throws Exception {
        // Starting from known values makes one click of each cycle predictable: 60 seconds becomes
        // 120 and 5 minutes becomes 10.
        HelperConfig.setInventoryWarningSeconds(60);
        HelperConfig.setAfkMinutes(5);
        boolean sound = HelperConfig.warningSound(), chat = HelperConfig.warningInChat();
        open("Personalisieren", "Warnungen konfigurieren", "Warnton", "Anzeige", "Inventar", "AFK");
        assertTrue(labels().containsAll(List.of("Warnton: " + (sound ? "Aus" : "An"), "Anzeige: " + (chat ? "Actionbar" : "Chat"),
                "Inventar: alle 120 Sekunden", "AFK nach 10 Minuten")), labels().toString());
        String saved = config("syrebex-helper.json");
        assertTrue(saved.contains("\"warningSound\": " + !sound) && saved.contains("\"warningInChat\": " + !chat), saved);
        assertTrue(saved.contains("\"inventoryWarningSeconds\": 120") && saved.contains("\"afkMinutes\": 10"), saved);
        // Clicking sound and display again undoes their flips; the times are set back and saved
        // directly.
        Game.input("click Warnton");
        Game.input("click Anzeige");
        HelperConfig.setInventoryWarningSeconds(60);
        HelperConfig.setAfkMinutes(5);
        HelperConfig.save();
    }

    @Test
    void shardRateHudOptionsAndEditorPlaceItAndThePreviewShowsIt() throws Exception {
        Game.join(null);
        // Kurs-HUD: Aus turns the overlay on, and the corner button moves from bottom left to
        // bottom right.
        open("Shard-Kurs-HUD", "Kurs-HUD: Aus", "Position: unten links");
        assertTrue(labels().containsAll(List.of("Kurs-HUD: An", "Position: unten rechts")));
        assertTrue(config("syrebex-helper-modules.json").contains("\"shardRateOverlay\": true"));
        Game.client().gui.setScreen(null);
        // At bottom right the box starts 8 from the right edge, at 427 - 8 - 210 = 209, and its
        // title is inset 5, at 214.
        assertEquals(427 - 8 - 210 + 5, drawn("OP-Shards/Item · % ggü. Basis").x());
        // Rate rows begin with the item name and a colon.
        assertTrue(frame().drawn(GuiGraphicsExtractor.Text.class).stream().anyMatch(text -> text.text().startsWith("Diamantblock: ")));

        open("Shard-Kurs-HUD", "Frei positionieren");
        HudPlacement.Box box = ShardRatesHud.bounds(427, 240);
        // Grabbing the box 10 in from its corner and letting go at 110, 60 puts the box at 100,
        // 50.
        drag(box.x() + 10, box.y() + 10, 110, 60);
        Game.input("click ←");
        // Each arrow nudges the box by 6, so left then up gives 94, 44.
        Game.input("click ↑");
        assertEquals(new HudPlacement.Box(94, 44, 210, box.height()), ShardRatesHud.bounds(427, 240));
        // The preview title sits 5 in from the box's left edge, at 99.
        assertEquals(99, drawn("Händlerkurse · HUD-Vorschau").x());
        Game.input("click Speichern");
        assertTrue(config("syrebex-helper-modules.json").contains("\"shardRateCustomPosition\": true"));
        assertTrue(labels().contains("Position: Frei"));
        Game.client().gui.setScreen(null);
        // After saving, the HUD uses its free position: the title is drawn 4 below the box top of
        // 44.
        assertEquals(48, drawn("OP-Shards/Item · % ggü. Basis").y());
        DevelopmentHudPlacementChecks.run();

        // A preview screen with fixed sample rates, written with a decimal comma and the change in
        // percent.
        Game.client().gui.setScreen(new DevelopmentRatesPreview());
        drawn("Diamantblock: 7,42 (+6,0%)");
        drawn("OP-Shards/Item · % ggü. Basis");
        ModuleConfig.Settings settings = ModuleConfig.get();
        // Puts the overlay back to off and restores its corner setting.
        settings.shardRateOverlay = settings.shardRateCustomPosition = false;
        settings.shardRateCorner = 2;
    }

    private static void jobActionBar(String text) {
        // Feeds the packet through the client connection, the same path a server's action bar
        // takes, so the job parser sees it.
        Game.client().getConnection().setActionBarText(new ClientboundSetActionBarTextPacket(Component.literal(text)));
    }

    @Test
    void jobTrackerHudShowsTheLastJobAndItsEditorMovesIt() throws Exception {
        Game.join(null);
        // Before any action bar arrives, the HUD shows a waiting line.
        drawn("wartet auf Jobdaten");
        // The job name, its level and its progress are parsed out of the bullet-separated action
        // bar.
        jobActionBar("Gräber 1 • 0,10$ • Level 33 • 75,00%");
        drawn("Level 33");
        GuiGraphicsExtractor.Text title = drawn("Gräber");
        int left = JobTracker.hudLeft(427), top = JobTracker.hudTop(240);
        // The job title is drawn 5 in from the HUD's left edge.
        assertEquals(left + 5, title.x());

        open("Job-Tracker", "HUD anpassen");
        // Grabbing the HUD 10, 5 inside and releasing at 60, 40 puts its corner at 50, 35; the →
        // click then moves it 12 right, to 62.
        drag(left + 10, top + 5, 60, 40);
        Game.input("click →");
        assertEquals(62, JobTracker.hudLeft(427));
        assertEquals(35, JobTracker.hudTop(240));
        Game.input("click Speichern");
        assertInstanceOf(JobTrackerScreen.class, Game.screen());
        // Saving keeps the HUD enabled and returns to the tracker screen.
        assertTrue(JobTracker.isHudEnabled());
        Game.client().gui.setScreen(null);
        // The title sits at 62 plus the inset of 5, which is 67.
        assertEquals(67, drawn("Gräber").x());
        // The file stores the left position as a fraction of the width the HUD can move in, 427
        // minus the HUD's width.
        assertTrue(config("syrebex-helper-jobs.json").contains("\"hudX\": " + 62.0 / (427 - JobTracker.hudWidth())));
        DevelopmentJobHudChecks.run();
        // Puts the HUD position and the job's data back for later tests.
        JobTracker.setHudPosition(left, top, 427, 240);
        JobTracker.resetJob("Gräber");
    }

    @Test
    void jobOverviewOptionsAndConfirmedReset() throws Exception {
        Game.join(null);
        jobActionBar("Holzfäller 2 • 0,50$ • Level 15 • 42,50%");
        open("Job-Tracker");
        // The overview echoes the last raw action bar and a summary row with level, percent and an
        // ETA.
        drawn("Letzte Aktionsleiste: Holzfäller 2 • 0,50$ • Level 15 • 42,50%");
        assertTrue(frame().drawn(GuiGraphicsExtractor.Text.class).stream().anyMatch(text -> text.text().startsWith("Holzfäller · Lvl 15 · 42,50% · ETA ≈ ")));
        Game.input("click Trackeroptionen");
        // Each click flips or steps one option and saves it; the pause goes from 30 to 60 seconds.
        Game.input("click Jobname: An");
        Game.input("click Pause: 30s");
        assertTrue(labels().containsAll(List.of("Jobname: Aus", "Pause: 60s")));
        assertTrue(config("syrebex-helper-modules.json").contains("\"jobShowJob\": false"));
        // Flipping the job name back and setting the pause directly restore both options.
        Game.input("click Jobname");
        ModuleConfig.get().jobAutoPauseSeconds = 30;

        Game.input("esc");
        Game.input("click Tracker zurücksetzen");
        // Picking a job asks for confirmation before anything is deleted.
        Game.input("click Holzfäller");
        assertEquals("Jobdaten wirklich löschen?", Game.screen().getTitle().getString());
        // No returns to the reset list and leaves the job's data in place.
        Game.input("click No");
        assertInstanceOf(TrackerResetScreen.class, Game.screen());
        assertEquals(15, JobTracker.stats("Holzfäller").level, "cancelling resets nothing");
        Game.input("click Holzfäller");
        Game.input("click Yes");
        // Yes removes the job's stats entirely.
        assertEquals(null, JobTracker.stats("Holzfäller"));
        Game.input("esc");
        // The overview still lists the job, now with a waiting row and a dash for the ETA.
        drawn("Holzfäller · warte auf Daten · ETA ≈ –");
    }

    private static com.google.gson.JsonObject toolWidget() throws Exception {
        // Reads the toolWidget object straight from the file, so the checks see what was saved
        // rather than what is in memory.
        return com.google.gson.JsonParser.parseString(config("syrebex-helper-tool-guard.json")).getAsJsonObject().getAsJsonObject("toolWidget");
    }

    @Test
    void protectionHudShowsTheHeldToolAndItsEditorMovesScalesAndSaves() throws Exception {
        Game.join(null);
        ItemStack pickaxe = new ItemStack(Items.DIAMOND_PICKAXE);
        // 1561 maximum durability minus 1420 damage leaves 141, which is 9 percent and is drawn in
        // the warning colour.
        pickaxe.setDamageValue(1420);
        Game.client().player.setItemInHand(InteractionHand.MAIN_HAND, pickaxe);
        open("Werkzeugschutz", "Erweitert", "HUD", "Werkzeug-Anzeige");
        assertTrue(toolWidget().get("enabled").getAsBoolean());
        Game.client().gui.setScreen(null);
        // In its default place the widget's heading starts at x 12.
        assertEquals(12, drawn("WERKZEUG").x());
        assertEquals(0xFFFF8A80, drawn("141 / 1561 · 9%").color());

        open("Werkzeugschutz", "Erweitert", "HUD", "Position · Größe");
        // Dragging 100 right and 50 up moves the heading from 12 to 112.
        drag(20, 80, 120, 30);
        assertEquals(112, drawn("WERKZEUG").x());
        // One wheel step up adds 0.1 to the scale, giving 1.1.
        Game.screen().mouseScrolled(0, 0, 0, 1);
        Game.input("click Deckkraft");
        Game.input("click Speichern");
        assertInstanceOf(ToolGuardScreen.class, Game.screen());
        com.google.gson.JsonObject saved = toolWidget();
        // The x position is saved as a ratio, 105 over 427 - 164.
        assertEquals(105.0 / (427 - 164), saved.get("x").getAsDouble(), 1e-9);
        assertEquals(1.1, saved.get("scale").getAsDouble(), 1e-9);
        assertEquals(100, saved.get("opacity").getAsInt());
        Game.input("click HUD-Positionen zurücksetzen");
        Game.input("click Werkzeug-Anzeige");
        // Resetting the HUD positions also switches the widget off, and the file records that.
        assertFalse(toolWidget().get("enabled").getAsBoolean());
    }

    /** Where the frame placed the main hand: the translation of the pose it was handed in with. */
    private static Vector3f mainHand() {
        Game.frame();
        // The first hand submitted in the frame is the main hand.
        SubmitNodeCollector.Hand hand = Game.client().gameRenderer.mainRenderTarget().world.hands.getFirst();
        return hand.pose().getTranslation(new Vector3f());
    }

    @Test
    void handPoseFollowsTheAnimationSettingsAndSwapsAnimate() throws Exception {
        Game.join(null);
        Game.client().player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        // Six ticks pass before the baseline is taken, so the hand has settled after the tool was
        // put in it.
        Game.ticks(6);
        Vector3f plain = mainHand();
        open("Werkzeugschutz", "Erweitert", "Animationen", "Handdarstellung");
        // The X slider spans 23..403: its value is (mouse x - 27) / 372 of -1.5..1.5.
        Game.input("click 306 126");
        Game.input("click Position");
        Game.input("click Drehung");
        // The swap animation cycles from Keine to Gleiten.
        Game.input("click Wechsel: Keine");
        assertTrue(labels().contains("Wechsel: Gleiten"));
        // Fertig saves the profile and turns animations on.
        Game.input("click Fertig");
        ToolGuardConfig.HandProfile hand = ToolGuardConfig.get().hand;
        assertEquals(0.75, hand.x, 1e-9);
        assertTrue(config("syrebex-helper-tool-guard.json").contains("\"animationsEnabled\": true"));
        Vector3f moved = mainHand();
        // The offset moves the hand along x by exactly 0.75 and leaves y unchanged.
        assertEquals(plain.x + 0.75, moved.x, 1e-4);
        assertEquals(plain.y, moved.y, 1e-4);

        Game.client().player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        Game.ticks(1);
        // One tick into the swap the hand is 0.4 lowered, and Gleiten at 50 % lifts it by 0.22 * sin(0.4 pi) / 2 less.
        assertEquals(plain.y - 0.4f * 0.6f - 0.11 * Math.sin(0.4 * Math.PI), mainHand().y, 1e-4);
        // Restores a fresh hand profile with animations off and saves it, so later frames draw the
        // default pose.
        ToolGuardConfig.get().animationsEnabled = false;
        ToolGuardConfig.get().hand = new ToolGuardConfig.HandProfile();
        ToolGuardConfig.savePresentation();
    }

    @Test
    void colourFontAndRarityMistakesAreHarmless() throws Exception {
        // J04: a drag off the colour field stops at its edge; the black it gives still gets readable headings.
        open("Personalisieren", "Freie Farbe");
        // A drag from inside the field to far past its bottom right stops at the edge with zero
        // brightness, giving 0, which is black.
        drag(200, 80, 600, 400);
        assertEquals(0, ModuleConfig.get().customAccent);
        assertEquals(0xFF000000, Theme.bar());
        // On a black bar, headings are drawn in another colour so they stay readable.
        assertNotEquals(0xFF000000, drawn("OP-Helper · Freie Akzentfarbe").color());

        // J05: a font name other than lato in the file falls back to Minecraft's font.
        ModuleConfig.save();
        Path modules = CONFIG.resolve("syrebex-helper-modules.json");
        // Rewrites the saved font as Lato with a capital L, which loads as unknown: the button
        // still reads Minecraft and the heading keeps the default width.
        Files.writeString(modules, Files.readString(modules).replace("\"menuFont\": \"minecraft\"", "\"menuFont\": \"Lato\""));
        ModuleConfig.load();
        open("Personalisieren");
        assertTrue(labels().contains("Schrift: Minecraft"));
        assertEquals(213 - Minecraft.getInstance().font.width("PERSONALISIEREN") / 2, drawn("PERSONALISIEREN").x());

        // J06: a rarity no palette knows gets no symbol line.
        ModuleConfig.get().colorblindMode = true;
        // A rarity name outside every palette adds no symbol line, even in colourblind mode.
        assertTrue(tooltip(withLore("Seltenheit: Göttlich")).stream().noneMatch(line -> line.startsWith("Seltenheitssymbol")));
        ModuleConfig.get().colorblindMode = false;
    }

    @Test
    void settingMistakesAreHarmless() throws Exception {
        // J07: with the narrator off the test button says how to switch it on.
        open("Personalisieren", "Barrierefreiheit");
        Game.printed();
        Game.input("click Vorlesen testen");
        // With the narrator off, the button prints a hint on the action bar instead of speaking.
        assertTrue(Game.printed().contains("[ACTION BAR] Minecraft-Erzähler mit Strg+B auf System oder Alle stellen."));

        // J08: an unknown price source in the file becomes auto; the arrows stop at the last page.
        ModuleConfig.save();
        Path modules = CONFIG.resolve("syrebex-helper-modules.json");
        // An unknown source name in the file loads as auto.
        Files.writeString(modules, Files.readString(modules).replace("\"valueSource\": \"auto\"", "\"valueSource\": \"billigste\""));
        ModuleConfig.load();
        open("Weitere Module", "Moduleinstellungen");
        // Twelve clicks overshoot the last page, and the page stops at 10.
        for (int i = 0; i < 12; i++) Game.input("click →");
        drawn("Module einstellen · Seite 10");
        // The last page still shows the value source as auto and the pet HUD as off.
        assertTrue(labels().containsAll(List.of("Wertquelle: auto", "Pet-Status-HUD: Aus")));

        // J53: times out of range in the file are clamped.
        HelperConfig.save();
        Path helper = CONFIG.resolve("syrebex-helper.json");
        // Writes 5000 seconds and 0 minutes; loading clamps them to 300 and 1.
        Files.writeString(helper, Files.readString(helper).replaceAll("\"inventoryWarningSeconds\": \\d+", "\"inventoryWarningSeconds\": 5000")
                .replaceAll("\"afkMinutes\": \\d+", "\"afkMinutes\": 0"));
        HelperConfig.load();
        open("Personalisieren", "Warnungen konfigurieren");
        assertTrue(labels().containsAll(List.of("Inventar: alle 300 Sekunden", "AFK nach 1 Minuten")), labels().toString());
        HelperConfig.setInventoryWarningSeconds(60);
        HelperConfig.setAfkMinutes(5);
        HelperConfig.save();
    }

    @Test
    void hudsDraggedOffScreenAndOutOfRangeHandValuesStayBounded() throws Exception {
        Game.join(null);
        // J26
        open("Shard-Kurs-HUD", "Frei positionieren");
        HudPlacement.Box box = ShardRatesHud.bounds(427, 240);
        // Dragging far past the top right clamps the box to x = 427 - 210 = 217 and y = 0.
        drag(box.x() + 5, box.y() + 5, 900, -300);
        assertEquals(new HudPlacement.Box(427 - 210, 0, 210, box.height()), ShardRatesHud.bounds(427, 240));
        Game.input("click Speichern");
        // At the right edge the stored fraction is 1.0.
        assertTrue(config("syrebex-helper-modules.json").contains("\"shardRateX\": 1.0"));
        ModuleConfig.get().shardRateCustomPosition = false;
        // J47
        int left = JobTracker.hudLeft(427), top = JobTracker.hudTop(240);
        open("Job-Tracker", "HUD anpassen");
        // Dragging far past the bottom left clamps the HUD to left 0 and to top 240 minus its
        // height.
        drag(left + 10, top + 5, -500, 900);
        assertEquals(0, JobTracker.hudLeft(427));
        assertEquals(240 - JobTracker.hudHeight(), JobTracker.hudTop(240));
        // Restores the job HUD to where it started and saves that position.
        JobTracker.setHudPosition(left, top, 427, 240);
        JobTracker.saveHudPosition();
        // J68: also the wheel stops at twice the size.
        open("Werkzeugschutz", "Erweitert", "HUD", "Position · Größe");
        drag(20, 80, -400, -400);
        // Twenty wheel steps go past the limit, and the scale stops at 2.0; at that size the box
        // pinned at 0, 0 is 328 by 96.
        for (int i = 0; i < 20; i++) Game.screen().mouseScrolled(0, 0, 0, 1);
        assertEquals(2.0, ProtectionWidgets.setting(0).scale);
        assertEquals(new HudPlacement.Box(0, 0, 328, 96), ProtectionWidgets.bounds(0, 427, 240));
        Game.input("click Speichern");
        Game.input("click HUD-Positionen zurücksetzen");

        // J69: an empty hand keeps its place, an offset beyond 1.5 stops there.
        Game.ticks(6);
        Vector3f plain = mainHand();
        // With an empty hand, even a large x offset leaves the pose unchanged.
        ToolGuardConfig.get().animationsEnabled = true;
        ToolGuardConfig.get().hand.x = 9;
        assertEquals(plain, mainHand());
        Game.client().player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        Game.ticks(6);
        // With a tool held, the offset of 9 is clamped to 1.5.
        assertEquals(plain.x + 1.5f, mainHand().x, 1e-4);
        ToolGuardConfig.get().animationsEnabled = false;
        ToolGuardConfig.get().hand = new ToolGuardConfig.HandProfile();
    }

    @Test
    void mendedTextRowsTranslateTheirScreens() {
        ModuleConfig.get().uiLanguage = "en";
        // With English chosen, screens reached from the menu show translated titles.
        assertEquals("OP-Helper · Exchange rates", open("Exchange rates").getTitle().getString());
        assertEquals("OP-Helper · Position job tracker", open("Job tracker", "Position").getTitle().getString());
        assertEquals("Inventory buttons", open("Personalize", "Inventory buttons").getTitle().getString());
        assertEquals("Warning settings", open("Personalize", "Warning settings").getTitle().getString());
    }
}
