/*
 * Checks the tooltip lines and in-game screens that the helper mod adds for price sources, item
 * data and the item database, against a running client. The @BeforeAll step waits until every
 * price repository has failed its first fetch and saves the repositories' static fields and the
 * module settings. It then writes known cache files and makes each repository read them again as
 * at start-up. The tests build item stacks from codec JSON and compare the rendered tooltip
 * strings or drawn frames. The @AfterAll step puts the saved fields, files and settings back.
 */
package de.syrebex.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import de.syrebex.helper.mixin.AbstractContainerScreenAccessor;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemLore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Item tooltips as ItemStack.getTooltipLines builds them through the mod's ItemTooltipCallback, and the item database. */
class TooltipTest {
    /**
     * Folder that holds every cache and settings file the tests write and later delete or
     * overwrite.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    /**
     * Static repository fields and their values before the tests, filled in caches() and written
     * back in restore().
     */
    private static final Map<Field, Object> FOUND = new HashMap<>();
    /**
     * Cache file names in a fixed order; tests use them by index: 0 auctions, 1 market, 2 ABC, 3
     * rates, 4 shops, 5 catalog.
     */
    private static final List<String> FILES = List.of("syrebex-helper-auctions.json", "syrebex-helper-market.json", "syrebex-helper-abc.json",
            "syrebex-helper-rates.json", "syrebex-helper-shops.json", "syrebex-helper-catalog.json");
    /**
     * Forty hex digits used as the commit field of both the ABC price cache and the catalog.
     */
    private static final String SHA = "0123456789abcdef0123456789abcdef01234567";
    /**
     * Settings file content as it was before the tests changed anything, written back in
     * restore().
     */
    private static String settings;

    /** The price sources' cache files as a fetch leaves them, read as on a start; what the sources held (their failed first fetches) comes back after. */
    @BeforeAll
    static void caches() throws Exception {
        // Touching the client first makes sure it is running before any repository status is
        // polled.
        Game.client();
        // Polls every 50 ms, up to 400 times (about 20 s), until all five repositories report
        // "nicht erreichbar". If the fields were saved before the failed fetches finish, a late
        // fetch could overwrite the test data.
        for (int i = 0; i < 400 && !Stream.of(AuctionRepository.status(), MarketRepository.status(), ExchangeRateRepository.status(),
                AbcPriceRepository.status(), CatalogRepository.status()).allMatch(status -> status.contains("nicht erreichbar")); i++) Thread.sleep(50);
        // Each string is a class name followed by the names of its static fields. The inner loop
        // drops the first word and reads each named field.
        for (String line : List.of("AuctionRepository auctions updatedAt status", "MarketRepository prices fetchedAt status",
                "ExchangeRateRepository rates lastUpdated status", "AbcPriceRepository prices commit fetchedAt status", "CatalogRepository snapshot status"))
            for (String name : line.substring(line.indexOf(' ') + 1).split(" ")) {
                // The first word of the line is the simple class name inside de.syrebex.helper. A
                // misspelt field makes getDeclaredField throw and fails the whole class.
                Field field = Class.forName("de.syrebex.helper." + line.split(" ")[0]).getDeclaredField(name);
                field.setAccessible(true);
                FOUND.put(field, field.get(null));
            }
        // Saving first makes sure the settings file exists on disk, so it can be read back and
        // restored exactly.
        ModuleConfig.save();
        settings = Files.readString(CONFIG.resolve("syrebex-helper-modules.json"));
        // German is set so the expected German strings in every test match the output.
        ModuleConfig.get().uiLanguage = "de";
        // Online catalog updates are turned off, so the catalog test reads only the cache file
        // written in itemDatabaseAndReiEntries.
        ModuleConfig.get().catalogOnlineUpdates = false;
        // Joins a game, so tooltips have a player and a server context to work with.
        Game.join(null);
        // A fresh timestamp goes into the caches that carry fetchedAt or a similar time.
        long now = System.currentTimeMillis();
        // One auction of 4 papers with an instant-buy price of 400000 gives 100,000 per piece. The
        // card stack of 2 in auctionPrice is then worth 200,000.
        start(AuctionRepository.class, FILES.get(0), "{fetchedAt:" + now + ",response:[{uid:'a1',item:{material:'minecraft:PAPER',amount:4,"
                + "displayName:'Sammelkarte',lore:['Sammelkollektion (3/5)'],enchantments:{}},category:'sub_collectible_items',startBid:1000,"
                + "currentBid:1000,bids:{},instantBuyPrice:400000}]}");
        // One sell order for diamonds at 2.5 with 3 active orders. A stack of 64 comes to 160.
        start(MarketRepository.class, FILES.get(1), "{Erze:{DIAMOND:[{orderSide:'SELL',activeOrders:3,price:2.5}]}}");
        // Oak logs have both a buy and a sell price. Dirt has only a buy price, which abcPrice
        // shows as an unknown sell price.
        start(AbcPriceRepository.class, FILES.get(2), "{commit:'" + SHA + "',fetchedAt:" + now + ",prices:[{id:'OAK_LOG',buy_price:12.5,"
                + "sell_price:3},{id:'DIRT',buy_price:1}]}");
        // A diamond block has base 7 and rate 6.64 in OP shards. A stack of 10 gives 70 and 66.40.
        start(ExchangeRateRepository.class, FILES.get(3), "{fetchedAt:" + now + ",rates:[{source:'minecraft:diamond_block',target:'opshards',"
                + "base:7,exchangeRate:6.64}]}");
    }

    @AfterAll
    static void restore() throws Exception {
        // Closes any screen before disconnecting. ShopPriceRepository.clearCurrent() comes before
        // the disconnect, and the static fields are restored only after it, so values set while
        // leaving the game are overwritten by the saved ones.
        Game.client().gui.setScreen(null);
        ShopPriceRepository.clearCurrent();
        Game.client().disconnect();
        for (Map.Entry<Field, Object> found : FOUND.entrySet()) found.getKey().set(null, found.getValue());
        // Deletes every cache file, including the shop and catalog files that individual tests
        // wrote.
        for (String file : FILES) Files.deleteIfExists(CONFIG.resolve(file));
        // Writes the saved settings back before load(), so the language, rainbow and overlay
        // changes made by tests are dropped.
        Files.writeString(CONFIG.resolve("syrebex-helper-modules.json"), settings);
        ModuleConfig.load();
    }

    /** Writes the cache file and lets the repository read it as at the client's start. */
    private static void start(Class<?> repository, String file, String json) throws Exception {
        // Parses the lenient single-quoted JSON and writes it back out as standard JSON, so the
        // repository reads normal syntax.
        Files.writeString(CONFIG.resolve(file), JsonParser.parseString(json).toString());
        // Sets any static boolean named started or initialized to false, so initialize() runs
        // again and does not return at once. A repository without these fields is simply not
        // touched.
        for (String flag : List.of("started", "initialized"))
            for (Field field : repository.getDeclaredFields())
                if (field.getName().equals(flag)) {
                    field.setAccessible(true);
                    field.set(null, false);
                }
        // Calls a public static initialize() by reflection. If it is missing or not public,
        // getMethod throws and caches() fails.
        repository.getMethod("initialize").invoke(null);
    }

    /** An item as the item codec reads it, e.g. {id:'minecraft:paper',count:2,components:{...}}. */
    static ItemStack item(String json) {
        // getOrThrow turns a parse failure into an exception, so a broken fixture fails the test
        // at once instead of yielding an empty stack.
        return ItemStack.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    static List<Component> lines(ItemStack stack) {
        // Builds the full tooltip with the current player and the normal (non-advanced) flag, so
        // the mod's callback runs as it would on hover.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, Game.client().player, TooltipFlag.NORMAL);
    }

    static List<String> tooltip(ItemStack stack) {
        // Keeps only the plain text of each line and drops styles; colour checks use lines()
        // instead.
        return lines(stack).stream().map(Component::getString).toList();
    }

    static List<String> tooltip(String json) {
        return tooltip(item(json));
    }

    /** A frame drawn with the mouse at x, y. */
    static GuiGraphicsExtractor frame(int x, int y) {
        // Renders one frame with the mouse at the given point, which is what makes hovered
        // tooltips get drawn.
        Game.client().gameRenderer.render(DeltaTracker.ONE, x, y);
        // The frame records what was drawn during the render, and the tests look for text and item
        // entries in it.
        return Game.client().gameRenderer.mainRenderTarget().frame;
    }

    static List<String> texts(GuiGraphicsExtractor frame) {
        // Collects the strings of all text entries drawn in the frame, in drawing order.
        return frame.drawn(GuiGraphicsExtractor.Text.class).stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    static void has(List<String> lines, String... expected) {
        // Each expected string must equal a whole line exactly. The failure message lists all
        // actual lines.
        for (String line : expected) assertTrue(lines.contains(line), line + " in " + lines);
    }

    /**
     * Two papers whose name and lore match the cached auction item. Changing the lore count (3/5)
     * breaks the match.
     */
    static final String CARD = "{id:'minecraft:paper',count:2,components:{'minecraft:custom_name':'Sammelkarte','minecraft:lore':['Sammelkollektion (3/5)']}}";

    @Test
    void auctionPrice() {
        // 400000 / 4 = 100,000 per piece, and 2 pieces make 200,000. Numbers use German
        // separators.
        has(tooltip(CARD), "OP-Helper · Auktionshaus", "1 aktive Auktion", "Schätzpreis (AH-Sofortkauf) ab: 100.000,00 $/Stück",
                "Stapel-Schätzwert: 200.000,00 $", "Angebotspreise, keine garantierten Verkaufspreise");
        // A plain paper with no name or lore matches no auction, so no helper header appears.
        assertFalse(String.join("\n", tooltip("{id:'minecraft:paper'}")).contains("OP-Helper"), "a plain item without offers gets nothing");
        // With lore (4/5) there is no matching auction, and the estimate block says the price is
        // unknown.
        has(tooltip(CARD.replace("(3/5)", "(4/5)")), "OP-Helper · Preisschätzung", "Schätzpreis: derzeit unbekannt");
        DevelopmentPriceRegressionChecks.run();
    }

    @Test
    void marketPrice() {
        // 64 × 2.50 = 160.00, with the order count taken from activeOrders.
        has(tooltip("{id:'minecraft:diamond',count:64}"), "OP-Helper · Markt", "SELL: 2,50 $/Stück · 3 Aufträge", "Stapel (64): 160,00 $",
                "API-Angebotspreise, keine Verkaufsgarantie");
        // A custom-named diamond is not treated as the plain market item.
        assertFalse(tooltip("{id:'minecraft:diamond',components:{'minecraft:custom_name':'Funkelstein'}}").contains("OP-Helper · Markt"));
    }

    @Test
    void abcPrice() {
        // Ten logs: 10 × 12.50 = 125 to buy and 10 × 3 = 30 to sell.
        has(tooltip("{id:'minecraft:oak_log',count:10}"), "OP-Helper · ABC-Preise", "ABC-Kauf: 12,50 $/Stück", "ABC-Verkauf: 3,00 $/Stück",
                "Stapel Kauf / Verkauf: 125,00 / 30,00 $", "Öffentliche ABC-Referenzliste, kein Live-Angebot");
        // Dirt has no sell_price in the cache, so only the sell line shows "unbekannt".
        has(tooltip("{id:'minecraft:dirt'}"), "ABC-Kauf: 1,00 $/Stück", "ABC-Verkauf: unbekannt $/Stück");
        // Lore makes the log a different item, so the ABC block is left out.
        assertFalse(tooltip("{id:'minecraft:oak_log',components:{'minecraft:lore':['Zauberholz']}}").contains("OP-Helper · ABC-Preise"));
    }

    @Test
    void exchangeRateWithShiftForTheStack() {
        String blocks = "{id:'minecraft:diamond_block',count:10}";
        List<String> lines = tooltip(blocks);
        // Without shift the single-item values show, along with a hint to hold shift.
        has(lines, "OP-Helper · Kursinfo", "Ziel: OP-Shards", "Basiswert: 7,00", "Shift halten: Wert für 10 Stück anzeigen");
        // Only the start of the rate line is checked; the rest of that line is not compared.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("Kurs: 6,64 ")), lines.toString());
        // The first shift input makes the tooltip show stack values: 7 × 10 = 70 and 6.64 × 10 =
        // 66.40.
        Game.input("key left.shift");
        has(tooltip(blocks), "Stapelwert (10 Stück):", "Basis: 70,00", "Kurs: 66,40");
        // The second shift input ends the held state, and the hint line comes back.
        Game.input("key left.shift");
        has(tooltip(blocks), "Shift halten: Wert für 10 Stück anzeigen");
        // A renamed diamond block gets no rate block.
        assertFalse(tooltip("{id:'minecraft:diamond_block',components:{'minecraft:custom_name':'Edelblock'}}").contains("OP-Helper · Kursinfo"));
    }

    @Test
    void observedShopPrice() throws Exception {
        ItemStack emeralds = item("{id:'minecraft:emerald',count:10}");
        // The item key comes from ItemFingerprint, so it matches the tooltip stack. %s is filled
        // with the server key afterwards.
        String quote = "{server:'%s',itemKey:'" + ItemFingerprint.of(emeralds) + "',material:'minecraft:emerald',name:'Smaragd',source:'Shop Vorschau',"
                + "quantity:16,buy:64.0,observedAt:" + System.currentTimeMillis() + "}";
        // A quote of 64 for 16 items gives 4 per item, and the stack of 10 comes to 40.
        Files.writeString(CONFIG.resolve(FILES.get(4)), "[" + quote.formatted(ServerContext.key()) + "]");
        ShopPriceRepository.load();
        has(tooltip(emeralds), "OP-Helper · letzter beobachteter Shop", "Kaufpreis: 4,00 $/Item · Stapel 40,00 $",
                "Lokales Angebot; kein garantierter oder globaler Preis");
        // Clears the loaded quotes before reloading, so the second file alone decides the result.
        ShopPriceRepository.clearCurrent();
        // The same quote under another server key must not show on the current server.
        Files.writeString(CONFIG.resolve(FILES.get(4)), "[" + quote.formatted("other.net/x/unknown") + "]");
        ShopPriceRepository.load();
        assertFalse(tooltip(emeralds).contains("OP-Helper · letzter beobachteter Shop"), "no quote for this server");
    }

    @Test
    void containerContentsValue() {
        // Slots 0 and 3 hold 64 diamonds at 2.50 (160) and one unpriced sand. That makes 65 items,
        // of which 1 has no price.
        has(tooltip("{id:'minecraft:shulker_box',components:{'minecraft:container':[{slot:0,item:{id:'minecraft:diamond',count:64}},"
                        + "{slot:3,item:{id:'minecraft:sand'}}]}}"), "OP-Helper · Inhalt", "2 belegte Einträge · 65 Items", "Angebotsschätzung: 160,00 $",
                "1 Items ohne passenden Angebotspreis", "Quelle: auto · inkl. verschachtelter Inhalte");
        String nested = "{id:'minecraft:diamond'}";
        // Wraps a diamond in ten levels of bundle contents to reach the nesting limit.
        for (int i = 0; i < 10; i++) nested = "{id:'minecraft:leather',components:{'minecraft:bundle_contents':[" + nested + "]}}";
        has(tooltip(nested), "Datenlimit erreicht: Bewertung unvollständig");
    }

    @Test
    void rarityColourAndBoldNames() {
        ItemStack epic = item("{id:'minecraft:paper',components:{'minecraft:lore':['Seltenheit » Episch']}}");
        // Lore with the "Episch" rarity colours the name 0xAA00AA.
        assertEquals(0xAA00AA, lines(epic).getFirst().getStyle().getColor().getValue());
        assertFalse(lines(epic).getFirst().getStyle().isBold());
        Game.client().gui.setScreen(null);
        // Opens the mod menu and waits one tick before clicking, so the screen is in place.
        Game.input("/ophelper");
        Game.ticks(1);
        Game.input("click Fette Tooltips");
        assertTrue(lines(epic).getFirst().getStyle().isBold());
        // The second click turns bold names back off, so later tests see the normal style.
        Game.input("click Fette Tooltips");
        Game.client().gui.setScreen(null);
        // An item with no rarity keeps its white name colour.
        assertEquals(0xFFFFFF, lines(item("{id:'minecraft:sand'}")).getFirst().getStyle().getColor().getValue(), "white items keep their colour");
    }

    @Test
    void compressorIndicator() {
        // Paper with custom item abilities; the first %s fills the abilities list and the second
        // the exchange id.
        String paper = "{id:'minecraft:paper',components:{'minecraft:custom_data':{IWCustomItems:{abilities:[%s],customData:{exchange:'%s'}}}}}";
        // An exchange id the mod knows adds the compressor target line.
        has(tooltip(paper.formatted("{AUTO_EXCHANGER:1}", "697e6bff40cf1989f956b624")), "→ Komprimierer: Holzbündel");
        // An id the mod does not know gives no compressor line.
        assertFalse(String.join("", tooltip(paper.formatted("{AUTO_EXCHANGER:1}", "ffffffffffffffffffffffff"))).contains("Komprimierer"));
        // 64 AUTO_EXCHANGER entries plus an empty one make an abilities list that is not read, so
        // no compressor line appears even with a known id.
        assertFalse(String.join("", tooltip(paper.formatted("{AUTO_EXCHANGER:1},".repeat(64) + "{}", "697e6bff40cf1989f956b624"))).contains("Komprimierer"));
    }

    @Test
    void rainbowEnchantmentLinesWithTheCycleClamped() throws Exception {
        ItemStack sword = item("{id:'minecraft:diamond_sword',components:{'minecraft:enchantments':{'minecraft:sharpness':5}}}");
        int gray = lines(sword).get(1).getStyle().getColor().getValue();
        ModuleConfig.get().rainbowEnchantments = true;
        ModuleConfig.get().rainbowCycleMs = 100;
        ModuleConfig.save();
        // Saving and reloading applies the minimum: a cycle of 100 ms is raised to 500.
        ModuleConfig.load();
        assertEquals(500, ModuleConfig.get().rainbowCycleMs);
        int first = lines(sword).get(1).getStyle().getColor().getValue();
        // Waits 150 ms, part of the 500 ms cycle, so the colour has moved on.
        Thread.sleep(150);
        int later = lines(sword).get(1).getStyle().getColor().getValue();
        int name = lines(sword).getFirst().getStyle().getColor().getValue();
        // Rainbow mode is switched off before the assertions, so a failing check does not leave it
        // on for later tests.
        ModuleConfig.get().rainbowEnchantments = false;
        assertNotEquals(gray, first);
        assertNotEquals(first, later, "the colour moves through the spectrum");
        assertEquals(lines(sword).getFirst().getStyle().getColor().getValue(), name, "the name is no enchantment line");
    }

    @Test
    void usageCounterLineAndHud() {
        // A pickaxe with a usage counter in its custom data; %d fills current and max.
        String usage = "{id:'minecraft:diamond_pickaxe',components:{'minecraft:custom_data':{IWCustomItems:{usage:{current:%d,max:%d}}}}}";
        has(tooltip(usage.formatted(7, 20)), "OP-Helper · Nutzungszähler", "7 / 20");
        // A maximum of 0 is not a counter, and neither is a current value below 0.
        assertFalse(tooltip(usage.formatted(7, 0)).contains("OP-Helper · Nutzungszähler"), "max 0 is no counter");
        assertFalse(tooltip(usage.formatted(-1, 20)).contains("OP-Helper · Nutzungszähler"), "a negative count is no counter");
        ModuleConfig.get().itemUsageOverlay = true;
        Game.client().player.setItemInHand(InteractionHand.MAIN_HAND, item(usage.formatted(7, 20)));
        // One tick lets the HUD overlay pick up the item now in the main hand.
        Game.ticks(1);
        assertTrue(Game.frame().contains("Nutzung Haupt-Hand: 7/20"), Game.frame().toString());
        Game.client().player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        ModuleConfig.get().itemUsageOverlay = false;
    }

    @Test
    void movementSpeedModifiers() {
        String boots = "{id:'minecraft:leather_boots',components:{'minecraft:attribute_modifiers':[{type:'minecraft:movement_speed',"
                + "id:'test:speed',amount:0.1,operation:'add_multiplied_base',slot:'feet'}]}}";
        // An add_multiplied_base amount of 0.1 is shown as +10,00% of the base value, tagged with
        // its slot.
        has(tooltip(boots), "OP-Helper · Geschwindigkeit", "feet · Anteil am Basiswert: +10,00%");
        ModuleConfig.get().speedLayerLabels = true;
        // With layer labels on, the same modifier is named as layer B.
        has(tooltip(boots), "feet · Layer B: +10,00%");
        ModuleConfig.get().speedLayerLabels = false;
    }

    @Test
    void backpackGridBelowTheText() {
        ItemStack bag = DevelopmentDataChecks.backpackFixture();
        bag.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Beschreibung"))));
        // Slot 9 is the first main inventory slot above the hotbar, so the bag shows in the
        // inventory screen.
        Game.client().player.getInventory().setItem(9, bag);
        Game.input("key e");
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) Game.screen();
        // Finds the slot by identity (==), so it is the slot holding this exact stack and not an
        // equal one.
        Slot slot = screen.getMenu().slots.stream().filter(s -> s.getItem() == bag).findFirst().orElseThrow();
        AbstractContainerScreenAccessor at = (AbstractContainerScreenAccessor) screen;
        // Slot x and y are relative to the screen's left and top. Adding 8 puts the mouse over the
        // middle of the 16-pixel slot.
        GuiGraphicsExtractor frame = frame(at.syrebexHelper$getLeftPos() + slot.x + 8, at.syrebexHelper$getTopPos() + slot.y + 8);
        // Closes the screen and clears the slot before the checks, so a failing check leaves
        // nothing behind.
        Game.input("esc");
        Game.client().player.getInventory().setItem(9, ItemStack.EMPTY);
        GuiGraphicsExtractor.Text label = text(frame, "Rucksack: 3 Einträge · Plätze 3/6");
        // The backpack label must be drawn lower on screen than the lore line.
        assertTrue(label.y() > text(frame, "Beschreibung").y(), texts(frame).toString());
        // The items drawn after the label are the backpack's contents, in slot order.
        assertEquals(List.of("minecraft:diamond", "minecraft:emerald", "minecraft:paper"), frame.drawn.subList(frame.drawn.indexOf(label), frame.drawn.size())
                .stream().filter(GuiGraphicsExtractor.Item.class::isInstance).map(item -> ((GuiGraphicsExtractor.Item) item).id()).toList());

        // The preview screen draws its own sample bag; the label must come after the description
        // text.
        Game.client().gui.setScreen(new DevelopmentBackpackPreview());
        List<String> preview = Game.frame();
        Game.client().gui.setScreen(null);
        assertTrue(preview.indexOf("Rucksack: 2 Einträge · Plätze 2/3") > preview.indexOf("Beschreibung steht über den Icons"), preview.toString());
    }

    static GuiGraphicsExtractor.Text text(GuiGraphicsExtractor frame, String text) {
        // Returns the first drawn text equal to the string, or fails with every text drawn.
        return frame.drawn(GuiGraphicsExtractor.Text.class).stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not drawn in " + texts(frame)));
    }

    @Test
    void backpackWithUnreadableOrOversizedData() {
        // A bag with 2 slots whose items list is filled in through %s.
        String bag = "{id:'minecraft:leather',components:{'minecraft:custom_data':{IWAbilityBundle:{slots:2,items:%s}}}}";
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
        ItemStack broken = item(bag.formatted("[{id:'minecraft:diamond',count:1},{id:'minecraft:no_such_item',count:1}]"));
        // Draws the tooltip into a fresh frame without rendering the game, then flushes the
        // deferred tooltip elements.
        frame.setTooltipForNextFrame(Game.client().font, lines(broken), broken.getTooltipImage(), 0, 0);
        frame.extractDeferredElements();
        // The unknown item id is counted as unreadable, leaving one readable entry.
        has(texts(frame), "Rucksack: 1 Einträge · Plätze 2", "1 nicht lesbar");
        // An items object with size 129 is over the 128 limit and gives no tooltip image.
        assertTrue(item(bag.formatted("{size:129}")).getTooltipImage().isEmpty(), "more than 128 entries is no backpack");
        // A 130-element list is not read item by item. It gives an empty list and a single
        // unreadable entry.
        assertTrue(item(bag.formatted("[" + "{id:'minecraft:dirt'},".repeat(129) + "{}]")).getTooltipImage().orElseThrow() instanceof BackpackTooltip.Data data
                && data.items().isEmpty() && data.unreadable() == 1, "an oversized list is one unreadable entry");
    }

    /**
     * Four catalog items: one with full item data, one with only cmd, one with cut-off nbttag
     * data, and one with a material that does not exist. %d is filled with the fetch time when the
     * file is written.
     */
    static final String CATALOG = "{commit:'" + SHA + "',fetchedAt:%d,items:["
            + "{internalname:'glanz',displayname:'Glanzschwert',material:'DIAMOND_SWORD',category:'Waffen',lore:['Ein scharfes Schwert'],shardprice:12,"
            + "rarities:['Episch'],nbttag:'{id:\\'minecraft:diamond_sword\\',count:1,components:{\\'minecraft:enchantments\\':{\\'minecraft:sharpness\\':5}}}'},"
            + "{internalname:'holz',displayname:'Holzbündel',material:'PAPER',category:'Rohstoffe',cmd:625},"
            + "{internalname:'kaputt',displayname:'Kaputtes Item',material:'DIRT',category:'Rohstoffe',nbttag:'{id:'},"
            + "{internalname:'raetsel',displayname:'Rätselstein',material:'unknown:missing',category:'Rohstoffe'}]}";

    /** Opens the item database from the menu and searches for the text. */
    static List<String> search(String text) {
        // Starts from no screen, so each search opens a fresh database screen with an empty query.
        Game.client().gui.setScreen(null);
        Game.input("/ophelper");
        Game.ticks(1);
        Game.input("click Itemdatenbank");
        Game.input("click Name, Material oder Lore suchen");
        Game.input("type " + text);
        return Game.frame();
    }

    @Test
    void itemDatabaseAndReiEntries() throws Exception {
        Files.writeString(CONFIG.resolve(FILES.get(5)), JsonParser.parseString(CATALOG.formatted(System.currentTimeMillis())).toString());
        CatalogRepository.initialize();
        // Waits up to 500 × 20 ms for the reload in the background to list all four items.
        for (int i = 0; i < 500 && CatalogRepository.snapshot().items().size() != 4; i++) Thread.sleep(20);
        Game.ticks(1);
        // Counts the entries that are not from the catalog, to check later that turning REI off
        // removes only catalog entries.
        long vanilla = EntryRegistry.getInstance().getEntryStacks().count() - CatalogReiPlugin.registeredCount();
        assertEquals(4, CatalogReiPlugin.registeredCount());
        has(search(""), "Glanzschwert", "minecraft:diamond_sword · Waffen", "Holzbündel", "minecraft:paper · Rohstoffe · vereinfachte Vorschau",
                "4 Treffer · REI: 4/4 Katalogitems");
        // "paper" matches the material, "scharfes" the lore and "stein" the name.
        has(search("paper"), "Holzbündel", "1 Treffer · REI: 4/4 Katalogitems");
        has(search("scharfes"), "Glanzschwert", "1 Treffer · REI: 4/4 Katalogitems");
        has(search("stein"), "Rätselstein", "unknown:missing · Rohstoffe · vereinfachte Vorschau");
        // The mouse at 100,100 hovers the single result, the item with the unknown material. It is
        // drawn with a barrier icon.
        GuiGraphicsExtractor hovered = frame(100, 100);
        has(texts(hovered), "OP-Helper · Katalogvorschau, kein Inventaritem", "Material nicht bekannt · Platzhaltersymbol", "ID: raetsel");
        assertTrue(hovered.drawn(GuiGraphicsExtractor.Item.class).stream().anyMatch(item -> item.id().equals("minecraft:barrier")));

        search("");
        // One click moves the category filter from all to Rohstoffe, which leaves the three
        // raw-material items.
        Game.input("click Kategorie: Alle");
        has(Game.frame(), "Kategorie: Rohstoffe", "Kaputtes Item", "minecraft:dirt · Rohstoffe · vereinfachte Vorschau");
        // The mouse at 100,130 hovers the item with cut-off data, whose preview is built from its
        // metadata.
        has(texts(frame(100, 130)), "Originaldaten nicht lesbar · Vorschau aus Metadaten");
        Game.input("click REI: An");
        // Turning REI off removes the four catalog entries, and the total goes back to the count
        // without them.
        assertEquals(0, CatalogReiPlugin.registeredCount());
        assertEquals(vanilla, EntryRegistry.getInstance().getEntryStacks().count(), "only the catalog's entries go");
        has(Game.frame(), "REI: Aus", "3 Treffer · REI: Katalogeinträge aus");
        // Turning it on again adds exactly the four entries back.
        Game.input("click REI: Aus");
        assertEquals(vanilla + 4, EntryRegistry.getInstance().getEntryStacks().count());
        Game.client().gui.setScreen(null);
    }
}
