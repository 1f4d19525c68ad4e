/*
 * Runs the helper's web data sources end to end against a local WebServer that serves files from a
 * temporary folder, driving the client through Game's input and frame helpers and asserting on
 * drawn German text. The tests run in a fixed order and share state: repository contents, the
 * cache files in the config folder, and the data files that later tests overwrite to change what a
 * source fetches. serve saves the repositories' state after their failed first fetches and the
 * user's settings. restore puts both back and deletes the temporary and cache files.
 */
package de.syrebex.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Scoreboard;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.web.WebServer;

/** The web data jobs against the stand-in HTTPS server (standin.web), serving a data folder made here. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebDataTest {
    /**
     * One served auction, reused when test 2 serves a second body shape.
     */
    private static final String AUCTION = """
            {"uid":"a1","seller":"00000000-0000-0000-0000-000000000000","item":{"material":"minecraft:PAPER","amount":4,"displayName":"Sammelkarte",\
            "lore":["Sammelkollektion (3/5)"],"enchantments":{}},"category":"sub_collectible_items","startBid":1,"currentBid":1,"bids":{},\
            "instantBuyPrice":400000,"endTime":"2025-01-01T12:00:00Z"}""";
    /**
     * Market prices grouped by category; %s is the iron ingot's SELL price, so a test can refresh
     * from 12.5 to 14 without rewriting the rest.
     */
    private static final String MARKET = """
            {"BLOCKS":{"DIAMOND_BLOCK":[{"orderSide":"SELL","activeOrders":3,"price":1200.0},{"orderSide":"BUY","activeOrders":1,"price":900.0}]},\
            "ORE":{"IRON_INGOT":[{"orderSide":"SELL","activeOrders":2,"price":%s}]}}""";
    /**
     * Merchant rates; %s is the diamond block's rate against its base 7, so tests can change that
     * one rate and leave the rest.
     */
    private static final String RATES = """
            [{"source":"minecraft:diamond_block","target":"opshards","base":7,"exchangeRate":%s},\
            {"source":"minecraft:paper[custom_model_data={floats: [625.0f]}]","target":"opshards","base":20,"exchangeRate":17.84},\
            {"source":"minecraft:pumpkin_pie","target":"redcoins","base":1,"exchangeRate":1.1}]""";
    /**
     * Path prefixes inside the data folder for the ABC price source and the item catalog source.
     */
    private static final String ABC = "github/example-user/sw_abc_prices/categorys/", CATALOG = "github/catalog-owner/OPMOD_REPO/";
    /** What the repositories held before this class (their failed first fetches), put back afterwards. */
    private static final Map<Field, Object> FOUND = new LinkedHashMap<>();
    /**
     * The folder the server serves; put writes into it and restore deletes it.
     */
    private static Path data;
    private static WebServer server;
    /**
     * The user's uiLanguage and shardRateOverlay, kept so restore can write them back, since serve
     * forces German text and turns the overlay off.
     */
    private static String language;
    private static boolean overlay;

    /**
     * Order matters here: the first fetches must have failed before the repository fields are
     * copied into FOUND, so restore puts back exactly that state. Only after that are the data
     * written and the server started.
     */
    @BeforeAll
    static void serve() throws Exception {
        // A missing property skips the whole class instead of failing it.
        assumeTrue(System.getProperty("standin.web") != null, "needs -Dstandin.web=on: the mod's hosts resolve to the web stand-in only then");
        Game.client();
        // Ticks the client until every status reports its source unreachable, which means the
        // startup fetches have already run and failed.
        await("first fetches fail without the server", () -> Stream.of(AuctionRepository.status(), MarketRepository.status(),
                ExchangeRateRepository.status(), AbcPriceRepository.status(), CatalogRepository.status()).allMatch(s -> s.contains("nicht erreichbar")));
        // Each string is a class name followed by the static fields to save; for example, the
        // first saves AuctionRepository's auctions, updatedAt and status.
        for (String line : List.of("AuctionRepository auctions updatedAt status", "CategoryRepository categories", "MarketRepository prices fetchedAt status",
                "ExchangeRateRepository rates lastUpdated status", "AbcPriceRepository prices commit fetchedAt status", "CatalogRepository snapshot status")) {
            String[] names = line.split(" ");
            for (int i = 1; i < names.length; i++) {
                Field field = Class.forName("de.syrebex.helper." + names[0]).getDeclaredField(names[i]);
                field.setAccessible(true);
                FOUND.put(field, field.get(null));
            }
        }
        data = Files.createTempDirectory("web-data");
        put("api.syrebex.net/auctions/active", "[" + AUCTION + "]");
        // Mixes two category shapes (id/displayName and key/name); test 2 expects both to resolve
        // to their names.
        put("api.syrebex.net/auctions/categories", "[{\"id\":\"sub_collectible_items\",\"displayName\":\"Sammelitems\"},{\"key\":\"WERKZEUGE\",\"name\":\"Werkzeuge\"}]");
        put("api.syrebex.net/market/prices", MARKET.formatted("12.5"));
        put("api.syrebex.net/merchant/rates", RATES.formatted("6.64"));
        put(ABC + "blocks.json", "[{\"id\":\"OAK_LOG\",\"buy_price\":12.5,\"sell_price\":3.0}]");
        put(CATALOG + "README.md", "Katalog");
        put(CATALOG + "items/fixture.json", "{\"internalname\":\"fixture\",\"displayname\":\"Test-Diamant\",\"material\":\"DIAMOND\",\"category\":\"Test\","
                + "\"lore\":[\"Nur eine Vorschau\"],\"shardprice\":5}");
        put(CATALOG + "items/bau.json", "[{\"internalname\":\"log\",\"displayname\":\"Eichenstamm\",\"material\":\"OAK_LOG\",\"category\":\"Bau\"}]");
        put(CATALOG + "rtp.json", "{\"schemaVersion\":1,\"farm\":[{\"label\":\"Dschungel\",\"material\":\"jungle_sapling\",\"price\":25000,"
                + "\"command\":\"rtp jungle confirm\"},{\"label\":\"Wüste\",\"material\":\"sand\",\"price\":0,\"command\":\"rtp desert confirm\"}]}");
        server = WebServer.start(data, 443);
        language = ModuleConfig.get().uiLanguage;
        overlay = ModuleConfig.get().shardRateOverlay;
        // Every text that the assertions below expect is from the German UI.
        ModuleConfig.get().uiLanguage = "de";
        ModuleConfig.get().shardRateOverlay = false;
    }

    /**
     * Runs even when serve stopped early, so it returns at once when no data folder was made.
     * Otherwise it stops the server, restores the fields and settings, saves the config, leaves
     * any screen and world, and deletes files.
     */
    @AfterAll
    static void restore() throws Exception {
        if (data == null) return;
        if (server != null) server.close();
        for (Map.Entry<Field, Object> found : FOUND.entrySet()) found.getKey().set(null, found.getValue());
        ModuleConfig.get().uiLanguage = language;
        ModuleConfig.get().shardRateOverlay = overlay;
        ModuleConfig.save();
        Game.client().gui.setScreen(null);
        Game.client().disconnect();
        for (Path root : List.of(data, FabricLoader.getInstance().getConfigDir()))
            try (Stream<Path> files = Files.walk(root)) {
                // Reverse order lists a folder's contents before the folder itself, so each
                // directory is already empty when it is deleted. In the config folder only the
                // five cache files match, so everything else there stays.
                files.sorted(Comparator.reverseOrder()).filter(file -> root == data || file.getFileName().toString().matches(
                        "syrebex-helper-(auctions|market|rates|abc|catalog)\\.json")).forEach(file -> file.toFile().delete());
            }
    }

    /**
     * Runs first, on the data written in serve; later tests start from what this refresh loads.
     */
    @Test
    @Order(1)
    void helpScreenRefreshesEveryPriceSourceAndTellsWhatHappened() {
        menu("Hilfe / Datenstatus");
        Game.input("click Alle Preise aktualisieren");
        await("help screen shows every source loaded", () -> has("Auktionen: 1 Auktionen · ", "Markt: 3 Marktpreise · ",
                "Händler: 3 API-Kurse aktualisiert · Stand: ", "ABC: 1 ABC-Preise geladen"));
        // The test expects the catalog to be still unreachable after this refresh; it loads only
        // through the item database's own refresh in test 6.
        assertTrue(text().contains("Items: Itemkatalog nicht erreichbar"), text());
    }

    @Test
    @Order(2)
    void auctionBrowserShowsCategoryNamesAndRefreshesAndTheTooltipPricesTheAuction() throws IOException {
        menu("Auktionshaus");
        assertInstanceOf(AuctionScreen.class, Game.screen());
        String shown = text();
        assertTrue(shown.contains("SYREBEX · AUKTIONEN\n1 Auktionen · ") && shown.contains("Sammelkarte\nKategorie: Sammelitems\nVerkäufer-ID: 00000000…")
                && shown.contains("Start 1,00 $  ·  Gebot 1,00 $  ·  Bietende 0  ·  Menge 4"), shown);
        // A second body shape: the list is wrapped in data.auctions, and the new auction has
        // string prices, a category object and a short seller. The assertion below expects those
        // raw values to be shown, with – for the missing bid.
        put("api.syrebex.net/auctions/active", "{\"data\":{\"auctions\":[" + AUCTION + ",{\"item\":\"Spitzhacke\",\"category\":{\"key\":\"WERKZEUGE\"},"
                + "\"seller\":\"Kurz\",\"startPrice\":\"viel\",\"endTime\":\"morgen\"}]}}");
        Game.input("click Aktualisieren");
        await("refreshed list", () -> text().contains("2 Auktionen · "));
        assertTrue(text().contains("Spitzhacke\nKategorie: Werkzeuge\nVerkäufer-ID: Kurz  ·  Ende morgen\nStart viel  ·  Gebot –"), text());
        Game.input("click Schließen");

        // Built like the served auction's item (paper, amount 4, same name and lore). Its 400000
        // instant-buy price over 4 pieces gives 100.000,00 $ each, and the start bid 1 over 4
        // gives 0,25 $.
        ItemStack card = new ItemStack(Items.PAPER, 4);
        card.set(DataComponents.CUSTOM_NAME, Component.literal("Sammelkarte"));
        card.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Sammelkollektion (3/5)"))));
        assertTrue(tooltip(card).contains("OP-Helper · Auktionshaus\n1 aktive Auktion\nKategorie: Sammelitems\nKleinstes Gebot/Stück: 0,25 $\n"
                + "Schätzpreis (AH-Sofortkauf) ab: 100.000,00 $/Stück\nStapel-Schätzwert: 400.000,00 $"), tooltip(card));
    }

    @Test
    @Order(3)
    void marketBrowserRefreshesAndSearchesAndTheTooltipShowsOrders() throws IOException {
        menu("Marktpreise");
        assertTrue(text().contains("iron_ingot · SELL 12,50 $ · 2 Aufträge"), text());
        // Changes only the iron ingot's price, so the refreshed list can be told apart from the
        // old one.
        put("api.syrebex.net/market/prices", MARKET.formatted("14"));
        Game.input("click Aktualisieren");
        await("refreshed market", () -> text().contains("iron_ingot · SELL 14,00 $ · 2 Aufträge"));
        assertTrue(text().contains("diamond_block · SELL 1.200,00 $ · 3 Aufträge\ndiamond_block · BUY 900,00 $ · 1 Aufträge"), text());
        // The search keeps the entry under the ORE category, and diamond_block under BLOCKS must
        // disappear.
        Game.input("click Material oder Kategorie suchen");
        Game.input("type ore");
        assertTrue(text().contains("iron_ingot · SELL") && !text().contains("diamond_block"), text());
        Game.input("esc");

        // The stack line is 64 × 1.200,00 $ = 76.800,00 $.
        String lines = tooltip(new ItemStack(Items.DIAMOND_BLOCK, 64));
        assertTrue(lines.contains("OP-Helper · Markt\nSELL: 1.200,00 $/Stück · 3 Aufträge\nStapel (64): 76.800,00 $\nBUY: 900,00 $/Stück · 1 Aufträge"), lines);
    }

    @Test
    @Order(4)
    void abcBrowserDownloadsTheArchiveOnlyForANewShaAndTheTooltipShowsPrices() throws IOException {
        menu("Marktpreise");
        Game.input("click ABC-Preise");
        assertInstanceOf(AbcPricesScreen.class, Game.screen());
        assertTrue(text().contains("1 ABC-Preise geladen\nOAK_LOG · Kauf 12,50 $ · Verkauf 3,00 $"), text());
        Game.input("click Aktualisieren");
        // The served data is unchanged, so the refresh reports the source unchanged and keeps 1
        // price.
        await("same sha", () -> text().contains("1 ABC-Preise · Quelle unverändert"));
        // OAK_LOG's buy price rises to 13, and CACTUS arrives without a buy price, which is shown
        // as unknown; the expected list puts CACTUS before OAK_LOG.
        put(ABC + "blocks.json", "[{\"id\":\"OAK_LOG\",\"buy_price\":13,\"sell_price\":3.0},{\"id\":\"CACTUS\",\"sell_price\":0.5,\"category\":\"Pflanzen\"}]");
        Game.input("click Aktualisieren");
        await("new sha", () -> text().contains("2 ABC-Preise geladen\nCACTUS · Kauf unbekannt $ · Verkauf 0,50 $\nOAK_LOG · Kauf 13,00 $"));
        Game.input("esc");

        // The stack line is 64 × 13 = 832 to buy and 64 × 3 = 192 to sell.
        String lines = tooltip(new ItemStack(Items.OAK_LOG, 64));
        assertTrue(lines.contains("OP-Helper · ABC-Preise\nABC-Kauf: 13,00 $/Stück\nABC-Verkauf: 3,00 $/Stück\nStapel Kauf / Verkauf: 832,00 / 192,00 $"), lines);
    }

    @Test
    @Order(5)
    void rateTableTooltipAndShardHudShowTheFetchedRates() throws IOException {
        menu("Kurse");
        // The table cells are read row by row: item, target currency, base, rate. The paper source
        // with custom model data appears under its own display name.
        assertTrue(text().contains("Diamantblock\nOP-Shards\n7,00\n6,64\nHolzbündel\nOP-Shards\n20,00\n17,84\nKürbiskuchen\nRedcoins\n1,00\n1,10"), text());
        Game.input("esc");
        // Turns the rate HUD on, since serve switched the overlay off, so that the HUD text can be
        // checked after the rates change.
        Game.input("click Shard-Kurs-HUD");
        Game.input("click Kurs-HUD: Aus");
        put("api.syrebex.net/merchant/rates", RATES.formatted("6.9"));
        Game.input("click Kurse jetzt aktualisieren");
        // Comparing doubles exactly works here because 6.9 is parsed from the same text every
        // time.
        await("refreshed rates", () -> ExchangeRateRepository.rates().getFirst().exchangeRate() == 6.9);
        Game.client().gui.setScreen(null);
        Game.join(null);
        // Percent against the base: (6.9 − 7) / 7 ≈ −1,4% and (17.84 − 20) / 20 = −10,8%.
        assertTrue(text().contains("OP-Shards/Item · % ggü. Basis\nDiamantblock: 6,90 (-1,4%)\nHolzbündel: 17,84 (-10,8%)\nStand: "), text());
        String lines = tooltip(new ItemStack(Items.DIAMOND_BLOCK));
        assertTrue(lines.contains("OP-Helper · Kursinfo\nZiel: OP-Shards\nBasiswert: 7,00\nKurs: 6,90"), lines);
        Game.client().disconnect();
    }

    @Test
    @Order(6)
    void catalogIsDownloadedAndShownInCatalogScreenAndInTheRtpPicker() {
        menu("Itemdatenbank");
        Game.input("click Aktualisieren");
        await("catalog", () -> text().contains("2 Katalogitems geladen"));
        // With the mouse at 40, 100, the frame also holds a hover preview; the expected one is
        // Eichenstamm's, the first entry.
        String shown = frame(40, 100);
        assertTrue(shown.contains("Eichenstamm\nminecraft:oak_log · Bau · vereinfachte Vorschau\nTest-Diamant\nminecraft:diamond · Test · vereinfachte Vorschau")
                && shown.contains("2 Treffer · ") && shown.contains("Zurück\nEichenstamm\nOP-Helper · Katalogvorschau, kein Inventaritem\nKeine Originalkomponenten vorhanden\nID: log"), shown);
        Game.input("click Name, Material oder Lore suchen");
        // Only the fixture item's lore contains this word, so 1 hit remains.
        Game.input("type vorschau");
        shown = frame(40, 100);
        assertTrue(shown.contains("1 Treffer · ") && shown.contains("Katalog-Shardpreis: 5 (nicht live geprüft)\nID: fixture"), shown);
        Game.input("esc");
        Game.input("click Hilfe / Datenstatus");
        assertTrue(text().contains("Items: 2 Katalogitems geladen"), text());

        Game.client().gui.setScreen(null);
        Game.join(null);
        // The RTP picker's title takes the sidebar objective's name, here Farmwelt 1.
        Scoreboard scores = Game.client().level.getScoreboard();
        scores.setDisplayObjective(DisplaySlot.SIDEBAR, scores.addObjective("welt", Component.literal("Farmwelt 1")));
        Game.input("/rtp");
        Game.ticks(1);
        assertInstanceOf(RtpScreen.class, Game.screen());
        // A price of 0 is shown as GRATIS.
        assertTrue(text().contains("Farmwelt 1 · Biom wählen\nDschungel\n25.000 $\nWüste\nGRATIS\nKatalogdaten · Preise nicht live bestätigt"), text());
        Game.client().gui.setScreen(null);
        Game.client().disconnect();
    }

    /**
     * Depends on the earlier tests: 2 auctions, 3 market prices, 2 ABC prices, 2 catalog items and
     * the rate 6.9 must all survive every failed refresh below. The market cache file must also
     * stay byte-for-byte unchanged.
     */
    @Test
    @Order(7)
    void eachSourceKeepsItsDataAfterAMistakeAndTheHelpScreenSaysSo() throws IOException {
        String market = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-market.json"));
        // Each source gets input that the test expects it to refuse: a status file for auctions, a
        // cut-off category body, an array where the market object should be, an empty rate list,
        // arrays nested 17 deep, and a 16,800,000-byte random file in the catalog.
        put("api.syrebex.net/auctions/active.status", "503");
        put("api.syrebex.net/auctions/categories", "[{\"id\":\"sub_collectible_items\",\"displayName\":");
        put("api.syrebex.net/market/prices", "[\"kein\",\"Objekt\"]");
        put("api.syrebex.net/merchant/rates", "[]");
        put(ABC + "deep.json", "[".repeat(17) + "]".repeat(17));
        byte[] noise = new byte[16_800_000];
        // A fixed seed makes the file the same on every run.
        new Random(9).nextBytes(noise);
        Files.write(data.resolve(CATALOG + "items/noise.bin"), noise);
        menu("Hilfe / Datenstatus");
        Game.input("click Alle Preise aktualisieren");
        await("help screen shows the failures", () -> has("Auktionen: API nicht erreichbar · zeige gespeicherten Stand · ",
                "Markt: API nicht erreichbar · Stand: ", "Händler: API nicht erreichbar – gespeicherte Kurse · Stand: ",
                "ABC: ABC-Quelle nicht erreichbar · gespeicherter Stand"));
        Game.input("click Zurück");
        Game.input("click Itemdatenbank");
        Game.input("click Aktualisieren");
        await("catalog failure", () -> text().contains("Katalogquelle nicht erreichbar · gespeicherte Items bleiben verfügbar"));
        assertTrue(text().contains("Eichenstamm") && text().contains("2 Treffer"), text());
        Game.client().gui.setScreen(null);

        assertEquals(List.of(2, 3, 2, 2), List.of(AuctionRepository.auctions().size(), MarketRepository.prices().size(),
                AbcPriceRepository.prices().size(), CatalogRepository.snapshot().items().size()));
        // The cut-off category body leaves the earlier name in place.
        assertEquals("Sammelitems", CategoryRepository.displayName("sub_collectible_items"));
        assertEquals(6.9, ExchangeRateRepository.rates().getFirst().exchangeRate());
        assertEquals(market, Files.readString(FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-market.json")));
    }

    @Test
    @Order(8)
    void theNextStartReadsEveryCacheBack() throws Exception {
        // Stops the server and copies the five cache files into a fresh game folder's config. It
        // then runs main in a child JVM with this JVM's options and class path, and checks only
        // the child's lines that start with HELP.
        server.close();
        server = null;
        Path game = Files.createTempDirectory(data, "next-start");
        Files.createDirectories(game.resolve("config"));
        for (String name : List.of("auctions", "market", "rates", "abc", "catalog"))
            Files.copy(FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-" + name + ".json"), game.resolve("config/syrebex-helper-" + name + ".json"));
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), WebDataTest.class.getName(), game.toString()));
        Process child = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(child.waitFor(60, TimeUnit.SECONDS), output);
        // Stripping the HELP prefix turns the counts line into DATA …. The expected values 2 3 3 2
        // 2 are the sizes of auctions, market, rates, ABC and catalog, in that order.
        String help = output.lines().filter(line -> line.startsWith("HELP ")).map(line -> line.substring(5)).collect(Collectors.joining("\n"));
        // Rates report their cache as loaded rather than unreachable, unlike the other four
        // sources.
        for (String line : List.of("Auktionen: API nicht erreichbar · zeige gespeicherten Stand · ", "Markt: API nicht erreichbar · Stand: ",
                "Händler: Cache geladen · Stand: ", "ABC: ABC-Quelle nicht erreichbar · gespeicherter Stand", "Items: Katalogquelle nicht erreichbar · gespeicherte"))
            assertTrue(help.contains(line), line + " in\n" + output);
        assertTrue(help.contains("DATA 2 3 3 2 2"), output);
    }

    /** The next start (run by the test above in a JVM of its own): the client with these caches and no web server; prints the help screen. */
    public static void main(String[] args) throws Exception {
        Minecraft client = Main.start("--gameDir", args[0]);
        client.gui.setScreen(new HelperStatusScreen(null));
        List<String> shown = List.of();
        // Re-renders every 50 ms, at most 400 times (about 20 s), until four lines report a source
        // unreachable: auctions, market, ABC and items.
        for (int i = 0; i < 400 && shown.stream().filter(line -> line.contains("nicht erreichbar")).count() < 4; i++) {
            Thread.sleep(50);
            client.gameRenderer.render(DeltaTracker.ONE, 0, 0);
            shown = client.gameRenderer.mainRenderTarget().frame.drawn(GuiGraphicsExtractor.Text.class).stream().map(GuiGraphicsExtractor.Text::text).toList();
        }
        shown.forEach(line -> System.out.println("HELP " + line));
        System.out.println("HELP DATA " + AuctionRepository.auctions().size() + " " + MarketRepository.prices().size() + " "
                + ExchangeRateRepository.rates().size() + " " + AbcPriceRepository.prices().size() + " " + CatalogRepository.snapshot().items().size());
        // System.exit ends the child JVM whatever threads are still running, so the parent's
        // waitFor can return within its 60 s.
        System.exit(0);
    }

    /**
     * Paths are relative to the data folder, and parent folders are created so nested paths such
     * as items/… work.
     */
    private static void put(String path, String text) throws IOException {
        Path file = data.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /**
     * Closes any screen first so that /ophelper opens the menu fresh; one tick lets the menu
     * appear before the click.
     */
    private static void menu(String label) {
        Game.client().gui.setScreen(null);
        Game.input("/ophelper");
        Game.ticks(1);
        Game.input("click " + label);
    }

    private static boolean has(String... parts) {
        String shown = text();
        return Stream.of(parts).allMatch(shown::contains);
    }

    private static String text() {
        return String.join("\n", Game.frame());
    }

    /** A frame drawn with the mouse at x, y (for hover tooltips). */
    private static String frame(int x, int y) {
        // Renders one extra frame of its own with the mouse at x, y, so that hover tooltips are
        // included in the text.
        Game.client().gameRenderer.render(DeltaTracker.ONE, x, y);
        return Game.client().gameRenderer.mainRenderTarget().frame.drawn(GuiGraphicsExtractor.Text.class).stream()
                .map(GuiGraphicsExtractor.Text::text).collect(Collectors.joining("\n"));
    }

    private static String tooltip(ItemStack stack) {
        // Builds the tooltip without a player (null) and with the normal flag, then joins each
        // line's plain string with newlines.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    private static void await(String what, BooleanSupplier done) {
        // Polls every 20 ms and ticks the client between checks, for up to 20 s; on timeout it
        // fails with the label and the current screen text.
        for (long end = System.nanoTime() + 20_000_000_000L; !done.getAsBoolean(); Game.ticks(1)) {
            if (System.nanoTime() > end) fail(what + ":\n" + text());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
