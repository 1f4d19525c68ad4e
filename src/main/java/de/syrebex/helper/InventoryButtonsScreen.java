/*
 * Paged settings screen for the inventory button bar. Each row toggles one configured entry on or
 * off and moves it up or down, and the footer toggles the whole bar and flips pages. Every action
 * writes to HelperConfig, saves, then calls rebuildWidgets. That rerun of init recreates all
 * buttons, so labels, order and paging update at once.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class InventoryButtonsScreen extends Screen {
    private final Screen parent;
    /**
     * Kept across rebuildWidgets calls, since init reads it again rather than resetting it.
     */
    private int page;
    private int rows;
    public InventoryButtonsScreen(Screen parent) { super(UiText.literal("Inventarbuttons konfigurieren")); this.parent = parent; }
    @Override protected void init() {
        // Rows fill the space between the header and the footer. Example: height 250 gives
        // (250-110)/24 = 5 rows, with a minimum of 1.
        int panelWidth = Math.min(400, width - 12); int left = (width - panelWidth) / 2; rows = Math.max(1, (height - 110) / 24);
        // Ceiling division of entries by rows, e.g. 12 entries at 5 rows gives 3 pages. The page
        // is clamped down when a resize or fewer entries shrink the page count.
        int pages = Math.max(1, (HelperConfig.entries().size() + rows - 1) / rows); page = Math.min(page, pages - 1);
        for (int row = 0; row < rows; row++) {
            // Rows start at y=48, below the title and the hint line. The loop stops early on the
            // last, partly filled page.
            int index = page * rows + row; if (index >= HelperConfig.entries().size()) break; HelperConfig.Entry entry = HelperConfig.entries().get(index); int y = 48 + row * 24;
            // The toggle flips the value of the entry captured when this row was built. The
            // rebuild then fetches fresh entries. The 88 pixels left over hold the two 36-wide
            // arrow buttons and their gaps.
            addRenderableWidget(Button.builder(label(entry), button -> { HelperConfig.setEnabled(entry.command(), !entry.enabled()); HelperConfig.save(); rebuildWidgets(); }).bounds(left,y,panelWidth-88,20).build());
            addRenderableWidget(Button.builder(UiText.literal("↑"), button -> move(entry.command(), -1)).bounds(left+panelWidth-80,y,36,20).build());
            addRenderableWidget(Button.builder(UiText.literal("↓"), button -> move(entry.command(), 1)).bounds(left+panelWidth-40,y,36,20).build());
        }
        addRenderableWidget(Button.builder(UiText.literal("Leiste: " + (HelperConfig.isVisible() ? "An" : "Aus")), button -> { HelperConfig.setVisible(!HelperConfig.isVisible()); HelperConfig.save(); rebuildWidgets(); }).bounds(left,height-52,panelWidth,20).build());
        // The footer is split into thirds, each (panelWidth-12)/3 wide. The previous button is
        // disabled on the first page and the next button on the last, so page stays within range.
        Button previous = addRenderableWidget(Button.builder(UiText.literal("Zurückblättern"), button -> { page--; rebuildWidgets(); }).bounds(left,height-28,(panelWidth-12)/3,20).build()); previous.active = page>0;
        Button next = addRenderableWidget(Button.builder(UiText.literal("Weiterblättern"), button -> { page++; rebuildWidgets(); }).bounds(left+(panelWidth+6)/3,height-28,(panelWidth-12)/3,20).build()); next.active = page<pages-1;
        addRenderableWidget(Button.builder(UiText.literal("Schließen"), button -> onClose()).bounds(left+2*(panelWidth+6)/3,height-28,(panelWidth-12)/3,20).build());
    }
    private Component label(HelperConfig.Entry entry){ return Component.literal(entry.label() + ": " + (entry.enabled() ? "An" : "Aus")); }
    /**
     * Direction -1 moves the entry up the list and +1 moves it down. The rebuild redraws the rows
     * in the new order.
     */
    private void move(String command,int direction){ HelperConfig.move(command,direction); HelperConfig.save(); rebuildWidgets(); }
    @Override public void extractRenderState(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick){ graphics.centeredText(font,title,width/2,12,Theme.title()); graphics.centeredText(font,UiText.literal("Klicken: An/Aus · Pfeile: Reihenfolge"),width/2,28,0xFFB8C2D0); super.extractRenderState(graphics,mouseX,mouseY,partialTick); }
    @Override public void onClose(){ Minecraft.getInstance().gui.setScreen(parent); }
}
