package de.syrebex.helper;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The main menu opened by /ophelper: one button per helper screen, the on/off switches of the
 * HelperConfig features that have no other page, and Schließen.
 */
public final class BrshOpScreen extends Screen {
    private final Screen parent;

    /** A menu entry and the screen it opens, built with this menu as the parent. */
    private record Link(String label, Function<Screen, Screen> screen) {}
    /** Reads and writes one HelperConfig setting. */
    private record Toggle(String label, BooleanSupplier value, Consumer<Boolean> setter) {}

    private static final List<Link> LINKS = List.of(
            new Link("Personalisieren", PersonalizationScreen::new),
            new Link("Sprache", parent -> new LanguageScreen(parent, false)),
            new Link("Auktionshaus", AuctionScreen::new),
            new Link("Kurse", ExchangeRateScreen::new),
            new Link("Job-Tracker", JobTrackerScreen::new),
            new Link("Marktpreise", MarketScreen::new),
            new Link("Beobachtete Shoppreise", ShopPricesScreen::new),
            new Link("Shard-Kurs-HUD", ShardOptionsScreen::new),
            new Link("Itemdatenbank", CatalogScreen::new),
            new Link("Werkzeugschutz", ToolGuardScreen::new),
            new Link("Weitere Module", ServerMenuScreen::new),
            new Link("Hilfe / Datenstatus", HelperStatusScreen::new));
    private static final List<Toggle> TOGGLES = List.of(
            new Toggle("Auto-Fly", HelperConfig::isAutoFlyEnabled, HelperConfig::setAutoFlyEnabled),
            new Toggle("Inventarwarnung", HelperConfig::isInventoryWarningEnabled, HelperConfig::setInventoryWarningEnabled),
            new Toggle("AFK-Warnung", HelperConfig::isAfkWarningEnabled, HelperConfig::setAfkWarningEnabled),
            new Toggle("Seltenheit färben", HelperConfig::isRarityHighlightEnabled, HelperConfig::setRarityHighlightEnabled),
            new Toggle("Fette Tooltips", HelperConfig::isBoldTooltipsEnabled, HelperConfig::setBoldTooltipsEnabled));

    public BrshOpScreen(Screen parent) {
        super(Component.literal("OP-Helper Mod By ExampleDev"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Three columns, each at most 134 px wide. The 12 links take rows 0-3 from y = 28 in
        // 22 px steps, the 5 toggles rows 4-5 below the "Optionen" label; Schließen sits at the bottom.
        int column = Math.min(134, (width - 24) / 3);
        int left = width / 2 - column * 3 / 2;
        for (int i = 0; i < LINKS.size(); i++) {
            Link link = LINKS.get(i);
            addRenderableWidget(Button.builder(UiText.literal(link.label()),
                            button -> Minecraft.getInstance().gui.setScreen(link.screen().apply(this)))
                    .bounds(left + i % 3 * column, 28 + i / 3 * 22, column - 4, 20).build());
        }
        for (int i = 0; i < TOGGLES.size(); i++) {
            Toggle toggle = TOGGLES.get(i);
            addRenderableWidget(Button.builder(message(toggle), button -> {
                // Flip, persist at once, then relabel only this button.
                toggle.setter().accept(!toggle.value().getAsBoolean());
                HelperConfig.save();
                button.setMessage(message(toggle));
            }).bounds(left + i % 3 * column, 128 + i / 3 * 22, column - 4, 20).build());
        }
        addRenderableWidget(Button.builder(UiText.literal("Schließen"), button -> onClose())
                .bounds(width / 2 - 120, height - 28, 240, 20).build());
    }

    private static Component message(Toggle toggle) {
        return UiText.literal(toggle.label() + ": " + (toggle.value().getAsBoolean() ? "An" : "Aus"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float tick) {
        // The panel reaches 4 px past the button grid; the accent bar runs along its top edge.
        int column = Math.min(134, (width - 24) / 3);
        int left = width / 2 - column * 3 / 2 - 4;
        graphics.fill(left, 4, left + column * 3 + 4, 176, 0xF016171D);
        graphics.fill(left, 4, left + column * 3 + 4, 6, Theme.bar());
        graphics.centeredText(font, title, width / 2, 14, Theme.title());
        graphics.text(font, UiText.literal("Optionen"), left + 4, 117, Theme.label());
        super.extractRenderState(graphics, x, y, tick);
    }

    /** Returns to the opener; with a null parent the menu closes to the game. */
    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
}
