/*
 * Drives the client through containers the server opens and through the player's inventory, then
 * checks what the mod adds: amount expansion in price anvils, the search anvil, inventory command
 * buttons, recorded shop prices, value overlays, slot markers and menu snapshots. Each test starts
 * from a fresh join with the German UI. Each ends by closing the screen, clearing current prices,
 * disconnecting and copying every public config field back, so settings a test flips never reach
 * the next test. Assertions read the texts and fills of one rendered frame, with slot positions
 * built from the screen's left and top offsets.
 */
package de.syrebex.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import de.syrebex.helper.mixin.AbstractContainerScreenAccessor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Containers the stand-in server opens (server open/slot lines) and the player's inventory, as the player meets them. */
class ContainerTest {
    /**
     * An offer of 4 items for 1.000$ buy and 400$ sell; shown beside DIAMOND in a shop preview,
     * the tests expect 250 $ buy and 100 $ sell per diamond.
     */
    private static final String OFFER = lore("paper", 1, null, "Anzahl: 4", "» Kaufpreis: 1.000$", "Verkaufspreis: 400$");
    private static final String DIAMOND = "{id:\"minecraft:diamond\",count:8}", DIRT = "{id:\"minecraft:dirt\",count:3}";
    /**
     * Config as JSON, taken before each test changes anything, so leave can restore every setting.
     */
    private String before;

    /** An item in SNBT for a server slot line: id, count, an optional name and lore lines. */
    private static String lore(String id, int count, String name, String... lines) {
        // A null name leaves custom_name out, while an empty name still writes an empty one. Lore
        // lines become a quoted, comma-joined array, e.g. lore("paper", 1, null, "a") gives
        // {id:"minecraft:paper",count:1,components:{"minecraft:lore":["a"]}}.
        return "{id:\"minecraft:" + id + "\",count:" + count + ",components:{" + (name == null ? "" : "\"minecraft:custom_name\":\"" + name + "\",")
                + "\"minecraft:lore\":[" + Arrays.stream(lines).map(line -> "\"" + line + "\"").collect(Collectors.joining(",")) + "]}}";
    }

    /** The server opens a container and fills the given slots (slot, item, slot, item, ...). */
    private static void open(String type, String title, String... slots) {
        Game.input("server open " + type + " " + title);
        // Expects an even count, pairing slots[i] with slots[i + 1]; every slot line also costs
        // one tick through Game.input.
        for (int i = 0; i < slots.length; i += 2) Game.input("server slot " + slots[i] + " " + slots[i + 1]);
    }

    private static List<GuiGraphicsExtractor.Fill> fills() {
        // Renders first, so the fills reflect the current state rather than an earlier frame.
        Game.frame();
        return Game.client().gameRenderer.mainRenderTarget().frame.drawn(GuiGraphicsExtractor.Fill.class);
    }

    private static boolean filled(int color, int x1, int y1, int x2, int y2) {
        // Needs an exact rectangle and colour, since contains compares whole Fill values.
        return fills().contains(new GuiGraphicsExtractor.Fill(x1, y1, x2, y2, color));
    }

    private static <T> List<T> widgets(Class<T> type) {
        return Game.screen().children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static AbstractWidget widget(String label) {
        // Throws when no widget has exactly this label, which fails the test at the lookup itself.
        return widgets(AbstractWidget.class).stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    private static int[] slotAt(int slot) {
        var screen = (AbstractContainerScreen<?>) Game.screen();
        var access = (AbstractContainerScreenAccessor) screen;
        var s = screen.getMenu().getSlot(slot);
        // Slot x and y are relative to the container, so the accessor's left and top offsets turn
        // them into screen positions for the fill checks.
        return new int[] {access.syrebexHelper$getLeftPos() + s.x, access.syrebexHelper$getTopPos() + s.y};
    }

    /** A shop preview the player opened once, so diamonds have an observed price of 250 $ each here. */
    private static void observeDiamondShop() {
        // Slot 12 holds the offer and slot 14 the diamond; ten ticks pass before esc closes the
        // preview.
        open("chest", "SYREBEX » Shop Vorschau", "12", OFFER, "14", DIAMOND);
        Game.ticks(10);
        Game.input("esc");
    }

    @BeforeEach
    void join() {
        // Snapshot taken before uiLanguage is changed, so the restore also undoes the language.
        before = new Gson().toJson(ModuleConfig.get());
        ModuleConfig.get().uiLanguage = "de";
        Game.join("cb.syrebex.net");
        // Empties the buffer of whatever joining printed, so later printed() calls see only the
        // test's own output.
        Game.printed();
    }

    @AfterEach
    void leave() throws ReflectiveOperationException {
        Game.client().gui.setScreen(null);
        // Prices are cleared before disconnecting so the next test starts with no observed prices.
        ShopPriceRepository.clearCurrent();
        Game.client().disconnect();
        ModuleConfig.Settings old = new Gson().fromJson(before, ModuleConfig.Settings.class);
        // Only public fields are copied back, so the restore covers exactly what getFields
        // returns.
        for (Field field : ModuleConfig.Settings.class.getFields()) field.set(ModuleConfig.get(), field.get(old));
    }

    @Test
    void priceAnvilExpandsAmountsAsTyped() {
        open("anvil", "SYREBEX » Sofortkaufpreis", "0", lore("paper", 1, ""));
        Game.input("type 75k");
        // 75k appears in the box already expanded to 75000.
        assertEquals("75000", widgets(EditBox.class).getFirst().getValue());
        var menu = ((AbstractContainerScreen<?>) Game.screen()).getMenu();
        // Slot 2 is the anvil's result, whose name must carry the expanded amount.
        assertEquals("75000", menu.getSlot(2).getItem().getHoverName().getString(), "only the expanded name reaches the anvil");
    }

    @Test
    void amountsThatAreNoShortcutAndOtherAnvilsStayAsTyped() {
        // Three inputs that must stay unchanged: text that is no amount, 3b in an auction
        // start-bid anvil, and 75k in a plain anvil.
        for (String[] typed : new String[][] {{"SYREBEX » Sofortkaufpreis", "abc"}, {"Auktionshaus » Startgebot", "3b"}, {"Amboss", "75k"}}) {
            open("anvil", typed[0]);
            Game.input("type " + typed[1]);
            Game.ticks(2);
            assertEquals(typed[1], widgets(EditBox.class).getFirst().getValue(), typed[0]);
        }
    }

    @Test
    void searchAnvilClearsItsPlaceholderAndTakesTheTyping() {
        open("anvil", "SYREBEX » Suche", "0", lore("paper", 1, "Hier eintippen..."));
        EditBox box = widgets(EditBox.class).getFirst();
        // The placeholder lore name does not end up in the box, which is empty and focused before
        // any typing.
        assertEquals("", box.getValue());
        assertTrue(box.isFocused());
        Game.input("type dia");
        Game.ticks(3);
        assertEquals("dia", box.getValue());
        DevelopmentAuctionPromptChecks.run();
    }

    @Test
    void inventoryButtonsSendTheirCommandAndFollowTheRecipeBook() {
        Game.input("key e");
        assertInstanceOf(InventoryScreen.class, Game.screen());
        // Sixteen buttons by default; the test that switches Bank off expects fifteen.
        assertEquals(16, widgets(IconButton.class).size());
        Game.input("click /bank");
        assertTrue(Game.printed().contains("[TO SERVER] /bank"));
        // The x is taken before the recipe book opens; a different x afterwards shows the buttons
        // moved with the book.
        int x = widget("/bank – Bank").getX();
        Game.input("click Recipe Book");
        assertNotEquals(x, widget("/bank – Bank").getX());
        DevelopmentInventoryChecks.run();
    }

    @Test
    void aButtonSwitchedOffInItsScreenIsGoneFromTheInventory() {
        Game.input("/ophelper");
        Game.input("click Personalisieren");
        Game.input("click Inventarbuttons konfigurieren");
        assertInstanceOf(InventoryButtonsScreen.class, Game.screen());
        Game.input("click Bank: An");
        assertTrue(widgets(AbstractWidget.class).stream().anyMatch(w -> w.getMessage().getString().equals("Bank: Aus")));
        Game.client().gui.setScreen(null);
        Game.input("key e");
        try {
            assertEquals(15, widgets(IconButton.class).size());
            assertTrue(widgets(IconButton.class).stream().noneMatch(b -> b.getMessage().getString().startsWith("/bank")));
        } finally {
            HelperConfig.setEnabled("/bank", true);
            HelperConfig.save();
        }
    }

    @Test
    void shopPreviewIsRecordedListedAndResetOnlyHere() {
        observeDiamondShop();
        // The same preview is opened on a second host to show that prices are kept per server.
        Game.join("cb2.syrebex.net");
        observeDiamondShop();
        Game.input("/ophelper");
        Game.input("click Beobachtete Shoppreise");
        List<String> texts = Game.frame();
        assertTrue(texts.contains("Diamond · minecraft:diamond"), texts::toString);
        // 1.000$ for 4 gives 250,00 buy, and 400$ for 4 gives 100,00 sell.
        assertTrue(texts.contains("Kauf: 250,00 · Verkauf: 100,00 $/Item"), texts::toString);
        Game.input("click Zurücksetzen");
        Game.input("click Yes");
        assertTrue(Game.frame().contains("Noch keine passenden Shoppreise für diesen Spieler/Server."));
        // With nothing left to reset, the reset button is inactive.
        assertFalse(widget("Zurücksetzen").active);
        Game.join("cb.syrebex.net");
        // The reset cleared only cb2, so back on cb the earlier record remains as the single
        // entry.
        assertEquals(1, ShopPriceRepository.current().size(), "the other server's price stays");
    }

    @Test
    void aContainerThatIsNoShopRecordsNothing() {
        // Same offer and diamond as the shop preview, but under a title that is no shop.
        open("chest", "Kiste", "12", OFFER, "14", DIAMOND);
        Game.ticks(10);
        assertTrue(ShopPriceRepository.current().isEmpty());
    }

    @Test
    void chestPriceListShowsBesideAChest() {
        // Makes values come from observed shop prices, so the diamonds are priced at 250 $.
        ModuleConfig.get().valueSource = "shop";
        observeDiamondShop();
        Game.input("server slot 36 " + DIAMOND);
        open("chest", "Kiste", "0", DIAMOND, "1", DIRT);
        Game.ticks(10);
        List<String> texts = Game.frame();
        // 8 diamonds at 250 $ give 2,00 Tsd. $; the 3 dirt have no price and are listed as 3 Items
        // ohne Preis.
        assertTrue(texts.containsAll(List.of("Kistenpreise ≈", "Summe: 2,00 Tsd. $", "8× Diamond", "2,00 Tsd. $ · shop", "3× Dirt", "3 Items ohne Preis")), texts::toString);
    }

    @Test
    void inventoryShowsItsValueAndSpeed() {
        ModuleConfig.get().valueSource = "shop";
        ModuleConfig.get().inventorySpeedDisplay = true;
        observeDiamondShop();
        Game.input("server slot 36 " + DIAMOND);
        Game.input("key e");
        Game.ticks(20);
        List<String> texts = Game.frame();
        // Only the 8 diamonds in slot 36 are counted: 2.000 $ and no unpriced items.
        assertTrue(texts.containsAll(List.of("Inventar ≈ 2,00 Tsd. $", "0 Items ohne Preis", "Speed 0,10 (+0,0%)")), texts::toString);
    }

    @Test
    void unpricedItemsAndServerMenusGetNoPrice() {
        Game.input("server slot 36 " + DIRT);
        Game.input("key e");
        Game.ticks(20);
        // The text is shortened to fit the space beside the inventory.
        assertTrue(Game.frame().contains("Inventarwert: unbekan"), "cut to the room beside the inventory");
        open("chest", "Kiste", "0", DIRT);
        Game.ticks(10);
        assertTrue(Game.frame().contains("Summe: unbekannt"));
        // A container titled Belohnungen gets no price list at all.
        open("chest", "Belohnungen", "0", DIRT);
        Game.ticks(10);
        assertFalse(Game.frame().contains("Kistenpreise ≈"));
    }

    @Test
    void chestSearchMarksMatchingSlots() {
        open("chest", "Kiste", "0", DIAMOND, "1", DIRT);
        Game.input("key ctrl+f");
        Game.input("type dia");
        Game.input("key e");
        int[] diamond = slotAt(0), dirt = slotAt(1);
        // The matching diamond slot gets a one-pixel strip just above it, from x - 1 to x + 17;
        // the non-matching dirt slot gets a full 16×16 overlay.
        assertTrue(filled(0xFF55E3ED, diamond[0] - 1, diamond[1] - 1, diamond[0] + 17, diamond[1]));
        assertTrue(filled(0xB8000000, dirt[0], dirt[1], dirt[0] + 16, dirt[1] + 16));
        Game.input("esc");
        // A single esc with the search active closes the whole container.
        assertEquals(null, Game.screen());
    }

    @Test
    void emptyChestSearchMarksNothing() {
        open("chest", "Kiste", "0", DIAMOND, "1", DIRT);
        Game.input("key ctrl+f");
        Game.input("type dirt");
        Game.input("click ×");
        // Once × clears the query, neither search colour appears anywhere in the frame.
        assertTrue(fills().stream().noneMatch(fill -> fill.color() == 0xB8000000 || fill.color() == 0xFF55E3ED));
        DevelopmentChestSearchChecks.run();
    }

    @Test
    void raritySlotsGetBackgroundAndBar() {
        ModuleConfig.get().raritySlotMarkers = true;
        open("chest", "Kiste", "0", lore("diamond", 1, null, "Seltenheit » Episch"), "1", DIAMOND);
        int[] epic = slotAt(0), plain = slotAt(1);
        List<GuiGraphicsExtractor.Fill> drawn = fills();
        // The tint's position in draw order lets the next check look only at fills drawn after it.
        int tint = drawn.indexOf(new GuiGraphicsExtractor.Fill(epic[0], epic[1], epic[0] + 16, epic[1] + 16, 0x80AA00AA));
        assertTrue(tint >= 0);
        // No opaque fill starting at the slot's corner with the slot's width follows the tint, so
        // nothing later covers it.
        assertTrue(drawn.subList(tint + 1, drawn.size()).stream()
                .noneMatch(fill -> fill.x1() == epic[0] && fill.y1() == epic[1] && fill.x2() == epic[0] + 16 && fill.color() >>> 24 == 0xFF));
        // The bar is a 2-pixel strip across the slot's bottom edge, from y + 15 to y + 17.
        assertTrue(filled(0xFFAA00AA, epic[0], epic[1] + 15, epic[0] + 16, epic[1] + 17));
        // The plain diamond gets no fill with the same RGB at any alpha.
        assertTrue(fills().stream().noneMatch(fill -> fill.x1() == plain[0] && (fill.color() & 0xFFFFFF) == 0xAA00AA));
    }

    @Test
    void marketOfferMarker() throws ReflectiveOperationException {
        ModuleConfig.get().marketSlotMarkers = true;
        // The static prices are swapped by reflection for one SELL order on DIAMOND at 120, and
        // the fetched value is put back in finally.
        Field prices = MarketRepository.class.getDeclaredField("prices");
        prices.setAccessible(true);
        Object fetched = prices.get(null);
        prices.set(null, MarketRepository.parse(JsonParser.parseString("{\"Erze\":{\"DIAMOND\":[{\"orderSide\":\"SELL\",\"activeOrders\":2,\"price\":120}]}}")));
        try {
            open("chest", "Kiste", "0", DIAMOND, "1", lore("diamond", 1, "Mein Diamant"));
            int[] plain = slotAt(0), renamed = slotAt(1);
            // A 3×3 marker sits in the plain diamond's top-left corner; the renamed diamond gets
            // none.
            assertTrue(filled(0xFF4ADE80, plain[0], plain[1], plain[0] + 3, plain[1] + 3));
            assertFalse(filled(0xFF4ADE80, renamed[0], renamed[1], renamed[0] + 3, renamed[1] + 3));
        } finally {
            prices.set(null, fetched);
        }
    }

    @Test
    void activePetMarker() {
        ModuleConfig.get().petSlotMarkers = true;
        open("chest", "Deine Pets", "0", lore("bone", 1, "Drache", "Status: aktiv"), "1", lore("bone", 1, "Katze", "Status: inaktiv"));
        int[] active = slotAt(0), inactive = slotAt(1);
        // A 5×5 marker sits in the active pet's top-right corner, from x + 11 to x + 16.
        assertTrue(filled(0xFF4ADE80, active[0] + 11, active[1], active[0] + 16, active[1] + 5));
        assertFalse(filled(0xFF4ADE80, inactive[0] + 11, inactive[1], inactive[0] + 16, inactive[1] + 5));
    }

    @Test
    void hotbarShowsTheCompressorOfKnownTargetsOnly() {
        String exchanger = "{id:\"minecraft:oak_log\",components:{\"minecraft:custom_data\":{IWCustomItems:{abilities:[{AUTO_EXCHANGER:1}],customData:{exchange:\"%s\"}}}}}";
        Game.input("server slot 36 " + exchanger.formatted("697e6bff40cf1989f956b624"));
        Game.input("server slot 37 " + exchanger.formatted("000000000000000000000000"));
        // The hotbar's left edge is half the scaled width minus 88, and its top is 19 above the
        // bottom. Slot 36's marker is at x + 9 to x + 14; slot 37's would be 20 pixels further
        // along, at x + 29 to x + 34.
        int x = Game.client().getWindow().getGuiScaledWidth() / 2 - 88, y = Game.client().getWindow().getGuiScaledHeight() - 19;
        assertTrue(filled(0xFF55AAFF, x + 9, y + 3, x + 14, y + 4));
        assertFalse(filled(0xFF55AAFF, x + 29, y + 3, x + 34, y + 4));
    }

    @Test
    void minionsMenuSnapshotInItsViewer() {
        Game.join("menus.syrebex.net");
        open("chest", "Deine Minions", "0", lore("player_head", 1, "Golem (Level 12)", "Status: arbeitet"));
        Game.ticks(20);
        Game.input("esc");
        Game.input("/ophelper");
        Game.input("click Weitere Module");
        assertTrue(Game.frame().stream().anyMatch(text -> text.startsWith("Minions · letzter beobachteter Stand: ")));
        // Scrolls down one step so the snapshot's entries come into view.
        Game.input("scroll 200 100 -1");
        List<String> texts = Game.frame();
        assertTrue(texts.containsAll(List.of("Slot 0: Golem (Level 12) ×1", "  Status: arbeitet")), texts::toString);
    }

    @Test
    void noSnapshotYetAndEmptyMenusKeepTheLastOne() {
        Game.join("menus2.syrebex.net");
        open("chest", "Deine Minions", "0", lore("player_head", 1, "Golem (Level 12)"));
        Game.ticks(20);
        // The same menu reopened with no slots must not replace the stored snapshot.
        open("chest", "Deine Minions");
        Game.ticks(20);
        assertEquals(1, ServerMenuSnapshots.get("Minions").entries().size());
        Game.input("esc");
        Game.input("/ophelper");
        Game.input("click Weitere Module");
        Game.input("click Pets");
        // Pets were never opened on this server, so the viewer shows its hint instead of a
        // snapshot.
        assertTrue(Game.frame().contains("Öffne zuerst das Pets-Menü auf dem Server."));
    }
}
