/*
 * A test screen that hosts an anvil search screen titled "SYREBEX » Suche" with the placeholder
 * paper in slot 0, so the prompt can be checked by eye. Sizing and drawing are forwarded to the
 * wrapped screen.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class DevelopmentAuctionSearchPreview extends Screen {
    private final AnvilScreen search;
    private final AnvilMenu menu;
    private final ItemStack prompt;

    /**
     * Needs a player for its inventory. The slot is filled here, but the wrapped screen is only
     * told about it in init.
     */
    DevelopmentAuctionSearchPreview() {
        super(Component.literal("AH-Suche · Test"));
        var inv = Minecraft.getInstance().player.getInventory();
        menu = new AnvilMenu(91, inv);
        search = new AnvilScreen(menu, inv, Component.literal("SYREBEX » Suche"));
        prompt = new ItemStack(Items.PAPER);
        prompt.set(DataComponents.CUSTOM_NAME, Component.literal("Hier eintippen..."));
        menu.getSlot(0).set(prompt);
    }

    @Override
    protected void init() {
        search.init(width, height);
        // This repeats after every init, so the wrapped screen sees the slot change on each fresh
        // layout.
        search.slotChanged(menu, 0, prompt);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        search.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, delta);
    }
}
