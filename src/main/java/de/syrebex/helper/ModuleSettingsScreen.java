/*
 * Shows boolean module options as a paged column of on/off buttons over the shared ModuleConfig
 * settings. Each Toggle pairs a label with a getter and a setter lambda. A click flips the value
 * through the setter, saves at once and relabels that button. init works out how many rows fit
 * from the screen height, clamps the page and builds only that page's buttons, and every paging or
 * value-source change calls rebuildWidgets so that init runs again.
 */
package de.syrebex.helper;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ModuleSettingsScreen extends Screen {
    private final Screen parent;
    /**
     * Zero-based page index; it may be out of range until init clamps it.
     */
    private int page;

    /**
     * Getter and setter act directly on the settings object, so the label always reflects the
     * stored value.
     */
    private record Toggle(String label, BooleanSupplier value, Consumer<Boolean> setter) {}

    public ModuleSettingsScreen(Screen parent) {
        super(UiText.literal("Module einstellen"));
        this.parent = parent;
    }

    /**
     * Reopens the screen at a given page; an out-of-range page is clamped in init.
     */
    ModuleSettingsScreen(Screen parent, int page) {
        this(parent);
        this.page = page;
    }

    /**
     * Rebuilt on each init from the current settings object; list order decides button order and
     * page breaks. Settings fields not listed here have no button on this screen.
     */
    private List<Toggle> toggles() {
        ModuleConfig.Settings s = ModuleConfig.get();
        return List.of(
                new Toggle("Auktions-Tooltip", () -> s.auctionTooltip, value -> s.auctionTooltip = value),
                new Toggle("Markt-Tooltip", () -> s.marketTooltip, value -> s.marketTooltip = value),
                new Toggle("ABC-Preise im Tooltip", () -> s.abcTooltip, value -> s.abcTooltip = value),
                new Toggle("ABC-Onlineupdates", () -> s.abcOnlineUpdates, value -> s.abcOnlineUpdates = value),
                new Toggle("Blauer Komprimierer-Pfeil", () -> s.exchangerIndicator,
                        value -> s.exchangerIndicator = value),
                new Toggle("Itemsuche in Kisten", () -> s.chestSearch, value -> s.chestSearch = value),
                new Toggle("Block-Abbaupartikel", () -> s.blockBreakParticles,
                        value -> s.blockBreakParticles = value),
                new Toggle("Preisliste neben Kisten", () -> s.chestPriceList, value -> s.chestPriceList = value),
                new Toggle("Kistenpreise bevorzugt links", () -> s.chestPricesLeft,
                        value -> s.chestPricesLeft = value),
                new Toggle("Rote/grüne Kurspfeile", () -> s.rateTrendArrows, value -> s.rateTrendArrows = value),
                new Toggle("Rucksack-Inhaltsicons", () -> s.backpackIcons, value -> s.backpackIcons = value),
                new Toggle("Markt-Angebote an Slots markieren", () -> s.marketSlotMarkers,
                        value -> s.marketSlotMarkers = value),
                new Toggle("Seltenheit an Slots markieren", () -> s.raritySlotMarkers,
                        value -> s.raritySlotMarkers = value),
                new Toggle("Farbige Seltenheits-Hintergründe", () -> s.raritySlotBackgrounds,
                        value -> s.raritySlotBackgrounds = value),
                new Toggle("Aktive Pets an Slots markieren", () -> s.petSlotMarkers,
                        value -> s.petSlotMarkers = value),
                new Toggle("OP-Shards aus Sidebar anzeigen", () -> s.shardBalanceOverlay,
                        value -> s.shardBalanceOverlay = value),
                new Toggle("Shoppreise lokal erfassen", () -> s.captureShopPrices,
                        value -> s.captureShopPrices = value),
                new Toggle("Beobachtete Shoppreise im Tooltip", () -> s.shopPriceTooltip,
                        value -> s.shopPriceTooltip = value),
                new Toggle("Händler-Shardkurse im HUD", () -> s.shardRateOverlay,
                        value -> s.shardRateOverlay = value),
                new Toggle("Containerwerte", () -> s.containerValue, value -> s.containerValue = value),
                new Toggle("Verschachtelte Container bewerten", () -> s.valueNestedContainers,
                        value -> s.valueNestedContainers = value),
                new Toggle("Inventarwert anzeigen", () -> s.inventoryValueDisplay,
                        value -> s.inventoryValueDisplay = value),
                new Toggle("Inventarwert bevorzugt links", () -> s.inventoryValuesLeft,
                        value -> s.inventoryValuesLeft = value),
                new Toggle("Inventar-Speed anzeigen", () -> s.inventorySpeedDisplay,
                        value -> s.inventorySpeedDisplay = value),
                new Toggle("Itemnutzung im Tooltip", () -> s.itemUsageTooltip,
                        value -> s.itemUsageTooltip = value),
                new Toggle("Speed-Daten im Tooltip", () -> s.showSpeedData,
                        value -> s.showSpeedData = value),
                new Toggle("Speed-Layer-Bezeichnungen", () -> s.speedLayerLabels, value -> s.speedLayerLabels = value),
                new Toggle("Nutzungszähler-HUD", () -> s.itemUsageOverlay,
                        value -> s.itemUsageOverlay = value),
                new Toggle("Nutzungszähler immer zeigen", () -> s.itemUsageAlwaysActive,
                        value -> s.itemUsageAlwaysActive = value),
                new Toggle("Nutzungszähler in Prozent", () -> s.itemUsageAlternativeFormat,
                        value -> s.itemUsageAlternativeFormat = value),
                new Toggle("Regenbogen-Verzauberungen", () -> s.rainbowEnchantments,
                        value -> s.rainbowEnchantments = value),
                new Toggle("Signatur bestätigen", () -> s.signProtection,
                        value -> s.signProtection = value),
                new Toggle("Umbenennen bestätigen", () -> s.renameProtection,
                        value -> s.renameProtection = value),
                new Toggle("Externe Links bestätigen", () -> s.linkProtection,
                        value -> s.linkProtection = value),
                new Toggle("Minion-Status-HUD", () -> s.minionStatusOverlay,
                        value -> s.minionStatusOverlay = value),
                new Toggle("Minion-Statusmeldungen", () -> s.minionNotifications,
                        value -> s.minionNotifications = value),
                new Toggle("Pet-Status-HUD", () -> s.petStatusOverlay,
                        value -> s.petStatusOverlay = value));
    }



    @Override protected void init() {
        List<Toggle> toggles = toggles();
        // Reserves the space above the first button (y 38) and the footer rows (from height minus
        // 76). For example, a height of 364 gives (364 - 124) / 24 = 10 rows; Math.max keeps at
        // least one row on tiny screens, which also avoids division by zero below.
        int rows = Math.max(1, (height - 124) / 24);
        // With the 37 listed toggles and 10 rows, lastPage is 36 / 10 = 3, giving four pages.
        int lastPage = (toggles.size() - 1) / rows;
        // Needed after a resize or when a page was passed in: on page 3, if the rows grow to 20,
        // lastPage becomes 1, so the page drops to 1.
        page = Math.clamp(page, 0, lastPage);
        // Caps buttons at 300 pixels and keeps a 12-pixel margin on each side of narrow screens.
        int buttonWidth = Math.min(300, width - 24);
        // Covers indices from page*rows up to the end of that page or of the list. i % rows is the
        // row on this page, placed 24 pixels apart so that 20-pixel buttons leave a 4-pixel gap.
        for (int i = page * rows; i < Math.min(toggles.size(), (page + 1) * rows); i++) {
            Toggle toggle = toggles.get(i);
            addRenderableWidget(Button.builder(message(toggle), button -> {
                // Writes the inverted current value and saves immediately, so there is no separate
                // confirm step; the label is refreshed in place rather than rebuilding the page.
                toggle.setter().accept(!toggle.value().getAsBoolean());
                ModuleConfig.save();
                button.setMessage(message(toggle));
            }).bounds((width - buttonWidth) / 2, 38 + i % rows * 24,
                    buttonWidth, 20).build());
        }
        var previous = addRenderableWidget(Button.builder(UiText.literal("←"), button -> {
            // rebuildWidgets reruns init, which clamps the page again.
            page--; rebuildWidgets();
        }).bounds(width / 2 - 120, height - 52, 56, 20).build());
        // Disabled at the ends, so the arrows cannot move past the first or last page.
        previous.active = page > 0;
        var next = addRenderableWidget(Button.builder(UiText.literal("→"), button -> {
            page++; rebuildWidgets();
        }).bounds(width / 2 + 64, height - 52, 56, 20).build());
        next.active = page < lastPage;
        // The label is fixed when the button is built, which is why the click handler rebuilds the
        // widgets.
        addRenderableWidget(Button.builder(UiText.literal(
                "Wertquelle: " + ModuleConfig.get().valueSource), button -> {
            ModuleConfig.Settings settings = ModuleConfig.get();
            // Cycles auto, market, auction, shop, abc and back to auto; default also maps any
            // unexpected value to auto.
            settings.valueSource = switch (ModuleConfig.get().valueSource) {
                case "auto" -> "market";
                case "market" -> "auction";
                case "auction" -> "shop";
                case "shop" -> "abc";
                default -> "auto";
            };
            ModuleConfig.save();
            rebuildWidgets();
        }).bounds(width / 2 - 120, height - 76, 240, 20).build());
        // Sits between the two arrow buttons on the same row; this screen is passed to
        // SignSearchScreen.
        addRenderableWidget(Button.builder(UiText.literal("Schildsuche"),
                button -> Minecraft.getInstance().gui.setScreen(new SignSearchScreen(this)))
                .bounds(width / 2 - 60, height - 52, 120, 20).build());
        // Goes through onClose, so it returns to the parent screen.
        addRenderableWidget(Button.builder(UiText.literal("Zurück"), button -> onClose())
                .bounds(width / 2 - 120, height - 28, 240, 20).build());
    }

    private Component message(Toggle toggle) {
        // Reads the live value each time, so a built or relabelled button shows the current state.
        return UiText.literal(toggle.label() + ": " + (toggle.value().getAsBoolean() ? "An" : "Aus"));
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float tick) {
        // Shows the page number one-based, above the widgets that super renders.
        graphics.centeredText(font, UiText.literal("Module einstellen · Seite " + (page + 1)), width / 2, 12, Theme.title());
        super.extractRenderState(graphics, x, y, tick);
    }

    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
}
