/*
 * Preview screen that draws a plain grey box the size of a 176×222 chest, centred, and then draws
 * the chest price panel beside it. The panel uses three fixed rows with a total of 18,900. The
 * constructor flag picks the side: it is written into the chestPricesLeft setting, and the price
 * list is forced on, only for the duration of one panel draw.
 */
package de.syrebex.helper;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class DevelopmentChestPreview extends Screen {
	private final boolean left;

	DevelopmentChestPreview(boolean left) {
		super(Component.literal("Kistenpreisliste · " + (left ? "links" : "rechts")));
		this.left = left;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
		graphics.centeredText(font, title, width / 2, 8, de.syrebex.helper.Theme.title());
		int menuWidth = 176;
		int menuHeight = 222;
		// Centring example: at width 400 the box starts at x (400 − 176) / 2 = 112, and at height
		// 300 at y 39.
		int x = (width - menuWidth) / 2;
		int y = (height - menuHeight) / 2;
		graphics.fill(x, y, x + menuWidth, y + menuHeight, 0xFFB8B8B8);
		graphics.text(font, "Kiste · Testdaten", x + 8, y + 6, 0xFF202020, false);

		ChestPricePanel.State panel = new ChestPricePanel.State();
		panel.snapshot = new ChestPricePanel.Snapshot(List.of(
				new ChestPricePanel.Row("Diamant", 64, new ValuationEngine.Result(6400, 64, 0, false), "ABC"),
				new ChestPricePanel.Row("Holzbündel", 16, new ValuationEngine.Result(12_500, 16, 0, false), "auction"),
				new ChestPricePanel.Row("Benanntes Spezialitem", 1, new ValuationEngine.Result(0, 0, 1, false), "auto")
		), 18_900, 1, false);
		boolean oldLeft = ModuleConfig.get().chestPricesLeft;
		boolean oldEnabled = ModuleConfig.get().chestPriceList;
		// Both settings are forced only around the draw call and are restored in finally. Opening
		// the preview therefore leaves the saved choices unchanged, even if drawing throws.
		try {
			ModuleConfig.get().chestPriceList = true;
			ModuleConfig.get().chestPricesLeft = left;
			ChestPricePanel.draw(graphics, width, height, x, y, menuWidth, menuHeight, panel);
		} finally {
			ModuleConfig.get().chestPricesLeft = oldLeft;
			ModuleConfig.get().chestPriceList = oldEnabled;
		}

		// The superclass draws its widgets last, on top of the box and the panel.
		super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
	}
}
