/*
 * Shows a help and data-status screen: the mod version, one status line per price or catalog
 * source, and three buttons stacked at the bottom. The status text is rebuilt on every render
 * call, so it tracks repository state without being cached. The first button calls refreshNow on
 * five repositories. The second opens the loader's config directory in the system file viewer. The
 * third returns to the screen that opened this one.
 */
package de.syrebex.helper;

import com.mojang.blaze3d.Blaze3D;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

public final class HelperStatusScreen extends Screen {
    private final Screen parent;
    public HelperStatusScreen(Screen parent) { super(UiText.literal("OP-Helper · Hilfe / Datenstatus")); this.parent = parent; }
    @Override protected void init() {
        // Buttons are centred and 240 wide, stacked upward from the bottom edge in 24-pixel steps
        // (height-80, height-56, height-28). The refresh button triggers the auction, category,
        // exchange-rate, market and ABC repositories in that order.
        addRenderableWidget(Button.builder(UiText.literal("Alle Preise aktualisieren"), button -> { AuctionRepository.refreshNow(); CategoryRepository.refreshNow(); ExchangeRateRepository.refreshNow(); MarketRepository.refreshNow(); AbcPriceRepository.refreshNow(); }).bounds(width/2-120,height-80,240,20).build());
        addRenderableWidget(Button.builder(UiText.literal("Konfigurationsordner öffnen"), button -> Blaze3D.openPath(FabricLoader.getInstance().getConfigDir())).bounds(width/2-120,height-56,240,20).build());
        addRenderableWidget(Button.builder(UiText.literal("Zurück"), button -> onClose()).bounds(width/2-120,height-28,240,20).build());
    }
    @Override public void extractRenderState(GuiGraphicsExtractor graphics,int x,int y,float tick) {
        // The version falls back to "?" when no mod container with this id is loaded.
        String version = FabricLoader.getInstance().getModContainer("syrebex_helper").map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("?");
        graphics.centeredText(font, UiText.literal("OP-Helper "+version), width/2, 12, Theme.title());
        // The REI status line carries no prefix of its own. The last two lines are fixed hints,
        // not status values.
        String[] lines = {"Auktionen: "+ AuctionRepository.status(),"Markt: "+ MarketRepository.status(),"Händler: "+ ExchangeRateRepository.status(),"Shops: "+ ShopPriceRepository.status(),"ABC: "+ AbcPriceRepository.status(),"Items: "+ CatalogRepository.status(), CatalogReiStatus.status(), "Menü: /ophelper · ABC: Marktpreise → ABC-Preise","Daten sind lokale Anzeigen; kein automatischer Kauf oder Verkauf."};
        // Each line is cut to width-24 pixels so that text starting at x=12 keeps a matching right
        // margin. Lines are 18 pixels apart from y=40, so the nine lines reach y=184.
        for (int i = 0; i < lines.length; i++) graphics.text(font, font.plainSubstrByWidth(lines[i], width-24), 12, 40+i*18, 0xFFB8C2D0);
        super.extractRenderState(graphics,x,y,tick);
    }
    /**
     * Reopening the parent returns to the screen that opened this one instead of dropping back
     * into the game.
     */
    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
}
